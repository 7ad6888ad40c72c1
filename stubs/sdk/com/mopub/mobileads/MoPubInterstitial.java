package com.mopub.mobileads;

import android.app.Activity;

/** Stand-in for the MoPub SDK's interstitial: never loads an ad, so its listener is never called. */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
    }

    /**
     * Loads nothing, whereas MoPub's load requests an ad and then calls onInterstitialLoaded.
     */
    public void load() {
    }

    public void show() {
    }

    public void destroy() {
    }
}
