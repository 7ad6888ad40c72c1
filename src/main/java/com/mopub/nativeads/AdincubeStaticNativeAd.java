package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adincube.sdk.e_2;
import com.lanrivio.torrentsearch2.R;

/**
 * Adapts native ad d to StaticNativeAd by copying its text, images, call to action and rating
 * once, at construction.
 */
public class AdincubeStaticNativeAd
extends StaticNativeAd {
    // application context
    private final Context c;
    // listener of the custom event
    private final CustomEventNative.CustomEventNativeListener e;
    // wrapped native ad
    private final e_2 d;

    AdincubeStaticNativeAd(Context context, e_2 nativeAd, CustomEventNative.CustomEventNativeListener customEventNativeListener, String privacyClickThroughUrl, String privacyIconImageUrl) {
        // Keeping the application context avoids holding on to the caller's Activity.
        this.c = context.getApplicationContext();
        this.d = nativeAd;
        this.e = customEventNativeListener;
        this.setTitle(this.d.a());
        this.setText(this.d.c());
        this.setMainImageUrl(this.d.e().a());
        this.setIconImageUrl(this.d.d().a());
        this.setCallToAction(this.d.b());
        // The star rating is optional and is left unset when absent.
        if (this.d.f() != null) {
            this.setStarRating((double) this.d.f());
        }
        this.setPrivacyInformationIconImageUrl(privacyIconImageUrl);
        this.setPrivacyInformationIconClickThroughUrl(privacyClickThroughUrl);
    }

    public void clear(View view) {
        super.clear(view);
    }

    public void destroy() {
        com.adincube.sdk.d.b.a().a(this.d);
    }

    public void handleClick(View view) {
        super.handleClick(view);
    }

    public void prepare(View view) {
        // The ad is bound to the nativeAdLayout child, not to the root view passed in, so the
        // layout must contain that id.
        view = (ViewGroup)view.findViewById(R.id.nativeAdLayout);
        com.adincube.sdk.d.b.a().a((ViewGroup)view, this.d);
    }

    public void recordImpression(View view) {
        super.recordImpression(view);
    }

}
