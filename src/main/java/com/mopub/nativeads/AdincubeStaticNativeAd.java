/*
 * Wraps an ad SDK object as a MoPub StaticNativeAd so it can be used wherever one is expected. All
 * display values are taken from the wrapped ad in the constructor. prepare and destroy hand the ad
 * to calls on the SDK, while clear, handleClick and recordImpression defer to the base class.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adincube.sdk.e_2;
import com.lanrivio.torrentsearch2.R;

/**
 * Adapts the native ad to StaticNativeAd by copying its text, images, call to action and rating
 * once, at construction.
 */
public class AdincubeStaticNativeAd
extends StaticNativeAd {
    // application context
    private final Context context;
    // listener of the custom event
    private final CustomEventNative.CustomEventNativeListener customEventNativeListener;
    // wrapped native ad
    private final e_2 nativeAd;

    AdincubeStaticNativeAd(Context context, e_2 nativeAd, CustomEventNative.CustomEventNativeListener customEventNativeListener, String privacyClickThroughUrl, String privacyIconImageUrl) {
        // Only the application context is kept, so a passed Activity is not held by the ad.
        this.context = context.getApplicationContext();
        this.nativeAd = nativeAd;
        this.customEventNativeListener = customEventNativeListener;
        this.setTitle(this.nativeAd.a());
        this.setText(this.nativeAd.c());
        this.setMainImageUrl(this.nativeAd.e().a());
        this.setIconImageUrl(this.nativeAd.d().a());
        this.setCallToAction(this.nativeAd.b());
        // The rating is set only when f() returns non-null, since the cast unboxes the value and
        // null would throw.
        if (this.nativeAd.f() != null) {
            this.setStarRating((double) this.nativeAd.f());
        }
        this.setPrivacyInformationIconImageUrl(privacyIconImageUrl);
        this.setPrivacyInformationIconClickThroughUrl(privacyClickThroughUrl);
    }

    public void clear(View view) {
        super.clear(view);
    }

    public void destroy() {
        com.adincube.sdk.d.b.a().a(this.nativeAd);
    }

    public void handleClick(View view) {
        super.handleClick(view);
    }

    public void prepare(View view) {
        // Looks up nativeAdLayout inside the given view and passes that group, not the whole view,
        // to the SDK along with the ad.
        view = (ViewGroup)view.findViewById(R.id.nativeAdLayout);
        com.adincube.sdk.d.b.a().a((ViewGroup)view, this.nativeAd);
    }

    public void recordImpression(View view) {
        super.recordImpression(view);
    }

}
