/*
 * Decides, by the flag fixed at construction, whether a loaded MoPub interstitial is shown at once
 * or kept for a later showInterstitial call.
 */
package com.lanrivio.torrentsearch2.utils;

import com.mopub.mobileads.MoPubInterstitial;

/** MoPub's listener for an AdManager's interstitial: shows it when loaded if showWhenLoaded is set. */
public class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {

    private final AdManager ads;
    private final boolean showWhenLoaded;

    public MoPubInterstitialListener(AdManager ads, boolean showWhenLoaded) {
        this.ads = ads;
        this.showWhenLoaded = showWhenLoaded;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if (showWhenLoaded) {
            // Shows through AdManager, so an Appnext interstitial it holds is shown too.
            ads.showInterstitial();
        }
    }
}
