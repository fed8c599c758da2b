// Stand-in for the Facebook Audience Network SDK's AdError: ad services are not rebuilt here; the
// stand-in InterstitialAd passes one to onError when a load fails.
package com.facebook.ads;

public class AdError {
}
