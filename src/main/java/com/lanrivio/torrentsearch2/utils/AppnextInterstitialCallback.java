/*
 * Decides whether a loaded Appnext interstitial is shown at once. With showWhenLoaded false,
 * loading only prepares it, and showInterstitial must be called later to show it.
 */
package com.lanrivio.torrentsearch2.utils;

import com.appnext.ads.interstitial.Interstitial;

/** Appnext's loaded callback for an AdManager's interstitial: shows it when showWhenLoaded is set. */
public class AppnextInterstitialCallback implements Interstitial.OnAdLoaded {

    private final AdManager ads;
    private final boolean showWhenLoaded;

    public AppnextInterstitialCallback(AdManager ads, boolean showWhenLoaded) {
        this.ads = ads;
        this.showWhenLoaded = showWhenLoaded;
    }

    @Override
    public void adLoaded() {
        if (showWhenLoaded) {
            // Goes through AdManager, which shows every interstitial it holds, not only this one.
            ads.showInterstitial();
        }
    }
}
