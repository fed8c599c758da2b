/*
 * Loads one interstitial ad by trying up to three ad unit ids in turn, moving to the next id only
 * when the current load fails. The constructor casts the given Context to InterstitialAdListener,
 * so the context must implement that interface or construction throws ClassCastException. Each
 * step's failure callback clears its field and starts the next step. Each success callback hands
 * the loaded ad to that listener.
 */
package com.lornevo.instasave.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lornevo.instasave.listener.InterstitialAdListener;

public class InterstitialAdManager {

    private InterstitialAd firstAd;
    private InterstitialAd secondAd;
    private InterstitialAd thirdAd;
    private Context context;
    private InterstitialAdListener listener;

    public InterstitialAdManager(String first, String second, String third, Context context) {

        this.context = context;
        // The listener and the context are the same object. An Application or any other context
        // that does not implement InterstitialAdListener fails at this cast.
        listener = (InterstitialAdListener)context;

        loadFirstAd(first, second, third);
    }

    private void loadFirstAd(final String first, final String second, final String third) {

        firstAd = new InterstitialAd(context);
        firstAd.setAdUnitId(first);
        firstAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                firstAd = null; // Drop failed ad
                // The remaining ids are passed along as parameters, so each step knows what to
                // fall back to. The second load starts only after the first has failed.
                loadSecondAd(second, third);
            }

            @Override
            public void onAdLoaded() {

                // The field still holds the ad created in loadFirstAd, because it is cleared only
                // in the failure callback.
                listener.onInterstitialAdLoaded(firstAd);
            }
        });

        firstAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadSecondAd(final String second, final String third) {

        secondAd = new InterstitialAd(context);
        secondAd.setAdUnitId(second);
        secondAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                secondAd = null;
                loadThirdAd(third);
            }

            @Override
            public void onAdLoaded() {

                listener.onInterstitialAdLoaded(secondAd);
            }
        });

        secondAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadThirdAd(String third) {

        thirdAd = new InterstitialAd(context);
        thirdAd.setAdUnitId(third);
        thirdAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // This is the end of the chain. A failure here makes no call to the listener, so
                // the caller gets no notice when all three ids fail.
                thirdAd = null;
            }

            @Override
            public void onAdLoaded() {

                listener.onInterstitialAdLoaded(thirdAd);
            }
        });

        thirdAd.loadAd(new AdRequest.Builder().build());
    }

}
