package com.lornevo.instasave.listener;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

// Receives loaded native ads
public interface NativeAdCallback {

    /**
     * Called with each ad delivered by NativeAdLoaderManager, whichever of its three ad unit ids
     * produced it.
     */
    void onNativeAdLoaded(UnifiedNativeAd ad);
}
