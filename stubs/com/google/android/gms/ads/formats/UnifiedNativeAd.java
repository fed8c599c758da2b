// Stand-in for the AdMob SDK's UnifiedNativeAd: ad services are not rebuilt here; a stand-in ad
// has only a headline ("Ad: " + its ad unit id when the stand-in AdLoader makes it).
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    private final String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
