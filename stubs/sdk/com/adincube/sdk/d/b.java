package com.adincube.sdk.d;

import android.view.ViewGroup;

import com.adincube.sdk.e_2;

/** Stand-in for the AdinCube SDK's native-ad manager (obfuscated names as the app calls them): binds and releases nothing. */
public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public void a(e_2 nativeAd) {
    }

    public void a(ViewGroup layout, e_2 nativeAd) {
    }
}
