package com.mopub.nativeads;

import android.view.View;

/** Stand-in for the MoPub SDK's static native ad: keeps the values a custom event copies into it, shows nothing. */
public abstract class StaticNativeAd {
    /**
     * The setters store these values, but unlike MoPub's StaticNativeAd, this class has no getters
     * to read them back.
     */
    private String title, text, mainImageUrl, iconImageUrl, callToAction, privacyIconUrl, privacyClickUrl;
    private Double starRating;

    public final void setTitle(String title) { this.title = title; }

    public final void setText(String text) { this.text = text; }

    public final void setMainImageUrl(String url) { this.mainImageUrl = url; }

    public final void setIconImageUrl(String url) { this.iconImageUrl = url; }

    public final void setCallToAction(String callToAction) { this.callToAction = callToAction; }

    public final void setStarRating(Double starRating) { this.starRating = starRating; }

    public final void setPrivacyInformationIconImageUrl(String url) { this.privacyIconUrl = url; }

    public final void setPrivacyInformationIconClickThroughUrl(String url) { this.privacyClickUrl = url; }

    public void prepare(View view) {
    }

    public void clear(View view) {
    }

    public void handleClick(View view) {
    }

    public void recordImpression(View view) {
    }

    public void destroy() {
    }
}
