package com.mopub.nativeads;

import android.app.Activity;

/** Stand-in for the MoPub SDK's stream ad placer: places no ad in a list. */
public class MoPubStreamAdPlacer {
    /**
     * Ignores the activity, whereas MoPub's placer positions native ads in a stream.
     */
    public MoPubStreamAdPlacer(Activity activity) {
    }

    public void destroy() {
    }
}
