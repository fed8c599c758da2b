// Stand-in for the AdMob SDK's InterstitialAd: ad services are not rebuilt here; a load records its
// ad unit id in StandInAds and later, on the main looper, succeeds or, for an id in
// StandInAds.FAILING_IDS, fails; show() only records the id in StandInAds.SHOWN_IDS.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        StandInAds.load(adUnitId, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(StandInAds.LOAD_ERROR_CODE);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing; records the ad unit id if the ad is loaded. */
    public void show() {
        if (loaded) {
            StandInAds.SHOWN_IDS.add(adUnitId);
        }
    }
}
