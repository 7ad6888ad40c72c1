package com.adincube.sdk.d;

import android.app.Activity;

/** Stand-in for the AdinCube SDK's interstitial entry point (obfuscated names as the app calls them): shows nothing. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void c(Activity activity) {
    }
}
