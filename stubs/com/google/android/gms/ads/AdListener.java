// Stand-in for the AdMob SDK's AdListener: ad services are not rebuilt here; the stand-in loaders
// call these methods when a load succeeds or fails.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
