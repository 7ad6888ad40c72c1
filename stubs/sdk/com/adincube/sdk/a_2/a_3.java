package com.adincube.sdk.a_2;

import android.app.Activity;

import com.adincube.sdk.BannerView;

/** Stand-in for the AdinCube SDK's banner entry point (obfuscated names as the app calls them): makes an empty banner, loads nothing. */
public class a_3 {
    public enum a_4 { a }

    public static BannerView a(Activity activity, a_4 size) {
        return new BannerView(activity);
    }

    public static void a(BannerView bannerView) {
    }
}
