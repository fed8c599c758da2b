// Stand-in for the Facebook Audience Network SDK's InterstitialAd: ad services are not rebuilt
// here; a load records its placement id in StandInAds and later, on the main looper, succeeds or,
// for an id in StandInAds.FAILING_IDS, fails; show() only records the id in StandInAds.SHOWN_IDS.
package com.facebook.ads;

import android.content.Context;

import com.google.android.gms.ads.StandInAds;

public final class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        StandInAds.load(placementId, new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    loaded = true;
                    if (adListener != null) {
                        adListener.onAdLoaded(InterstitialAd.this);
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onError(InterstitialAd.this, new AdError());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Shows nothing; records the placement id if the ad is loaded. */
    public void show() {
        if (loaded) {
            StandInAds.SHOWN_IDS.add(placementId);
        }
    }

    /** Drops the ad; a load still pending then reports nothing. */
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
