/*
 * Holds one screen's ad objects, which the caller assigns directly to the public fields; each
 * method acts only on the fields that are set. The load callbacks call showInterstitial, and
 * destroy clears every field, after which all methods do nothing.
 */
package com.lanrivio.torrentsearch2.utils;

import android.app.Activity;
import android.view.View;

import com.appnext.ads.interstitial.Interstitial;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * The ads of a screen: the interstitial MainActivity loads from the configured network (Appnext or
 * MoPub) and the MoPub banner it sets up. The ad SDKs are stand-ins that load nothing, so nothing shows.
 */
public class AdManager {

    public Activity activity;
    public Interstitial appnextInterstitial;
    public MoPubInterstitial mopubInterstitial;
    public MoPubView bannerView;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /** Shows the interstitial that was loaded, if any. */
    public void showInterstitial() {
        // The two networks are checked independently, so when both interstitials are set, both are
        // shown.
        if (appnextInterstitial != null) {
            appnextInterstitial.showAd();
        }
        if (mopubInterstitial != null) {
            mopubInterstitial.show();
        }
    }

    /** Shows the banner, if one was set up, loading a new ad when reload is set. */
    public void showBanner(boolean reload) {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            if (reload) {
                // With reload false the banner is only made visible again, showing whatever ad it
                // already holds.
                bannerView.loadAd();
            }
        }
    }

    /** Releases the ads; called when the screen is destroyed. */
    public void destroy() {
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
        // The Appnext interstitial is only dropped, not destroyed; nulling all three fields turns
        // later calls into no-ops.
        appnextInterstitial = null;
        mopubInterstitial = null;
        bannerView = null;
    }
}
