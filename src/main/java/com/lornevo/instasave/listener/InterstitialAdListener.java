package com.lornevo.instasave.listener;

import com.google.android.gms.ads.InterstitialAd;

// Receives the interstitial that InterstitialAdManager loaded
public interface InterstitialAdListener {

    void onInterstitialAdLoaded(InterstitialAd interstitialAd);
}
