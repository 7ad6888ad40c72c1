package com.mopub.nativeads;

/** Stand-in for the MoPub SDK's custom native event: only the listener type the app names. */
public abstract class CustomEventNative {
    /**
     * Unlike MoPub's listener, this one has no onNativeAdFailed.
     */
    public interface CustomEventNativeListener {
        void onNativeAdLoaded(StaticNativeAd nativeAd);
    }
}
