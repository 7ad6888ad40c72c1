package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the MoPub SDK's banner view: an empty view that loads and shows no ad. */
public class MoPubView extends FrameLayout {
    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Empty here, whereas MoPub's loadAd requests a banner for the ad unit.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
