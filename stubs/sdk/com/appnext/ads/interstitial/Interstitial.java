package com.appnext.ads.interstitial;

import android.content.Context;

/** Stand-in for the Appnext SDK's interstitial: never loads an ad, so its loaded callback is never called. */
public class Interstitial {
    public interface OnAdLoaded {
        void adLoaded();
    }

    public Interstitial(Context context, String placementId) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
    }

    public void loadAd() {
    }

    /**
     * Shows nothing here, whereas Appnext's showAd displays the loaded ad.
     */
    public void showAd() {
    }
}
