// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds: ad services are not rebuilt
// here; initialising does nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
