// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener: ad services are not
// rebuilt here; the stand-in InterstitialAd calls onAdLoaded or onError after a load.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
