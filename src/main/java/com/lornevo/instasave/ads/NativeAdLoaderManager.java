/*
 * Requests one unified native ad, trying three ad unit ids in order and moving to the next only
 * when a load fails. The constructor casts the Context to NativeAdCallback, so the context must
 * implement it. Each step builds an AdLoader with three parts: a loaded listener that forwards the
 * ad to that callback, a failure listener that clears the step's loader field and starts the next
 * step, and options that put the AdChoices icon in the top-right corner. A failure on the third
 * step ends the chain with no callback.
 */
package com.lornevo.instasave.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lornevo.instasave.listener.NativeAdCallback;

public class NativeAdLoaderManager {

    private AdLoader firstLoader;
    private AdLoader secondLoader;
    private AdLoader thirdLoader;
    private Context context;
    private NativeAdCallback nativeAdListener;

    public NativeAdLoaderManager(String first, String second, String third, Context context) {

        this.context = context;
        // The callback is the context itself. Passing a context that does not implement
        // NativeAdCallback throws ClassCastException here.
        nativeAdListener = (NativeAdCallback)context;

        loadFirstNativeAd(first, second, third);
    }

    private void loadFirstNativeAd(final String first, final String second, final String third) {

        AdLoader.Builder builder = new AdLoader.Builder(context, first);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // The ad goes straight to the callback. The loader field plays no part in
                // delivery.
                nativeAdListener.onNativeAdLoaded(unifiedNativeAd);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // The failed loader reference is dropped before the chain moves on. The next step
                // stores its own loader in secondLoader.
                firstLoader = null;
                loadSecondNativeAd(second, third);
            }
        });

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        // The AdChoices overlay sits in the top-right corner of the ad. All three steps set this
        // the same way, so a change must be made in each of them.
        optionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT);
        builder.withNativeAdOptions(optionsBuilder.build());

        // The built loader is kept in a field, so this manager holds a reference to it while the
        // request runs.
        firstLoader = builder.build();
        firstLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadSecondNativeAd(final String second, final String third) {

        AdLoader.Builder builder = new AdLoader.Builder(context, second);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                nativeAdListener.onNativeAdLoaded(unifiedNativeAd);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                secondLoader = null;
                loadThirdNativeAd(third);
            }
        });

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT);
        builder.withNativeAdOptions(optionsBuilder.build());

        secondLoader = builder.build();
        secondLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadThirdNativeAd(String third) {

        AdLoader.Builder builder = new AdLoader.Builder(context, third);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                nativeAdListener.onNativeAdLoaded(unifiedNativeAd);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // This is the last fallback. A failure here stops the chain with no call to
                // nativeAdListener.
                thirdLoader = null;
            }
        });

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT);
        builder.withNativeAdOptions(optionsBuilder.build());

        thirdLoader = builder.build();
        thirdLoader.loadAd(new AdRequest.Builder().build());
    }
}
