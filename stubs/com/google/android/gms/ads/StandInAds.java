// Test control shared by the ad stand-ins (AdMob and Facebook Audience Network); not part of
// either SDK. Tests choose which ids fail and read which loads were requested and which ads shown.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StandInAds {

    /** Error code passed to AdListener.onAdFailedToLoad and carried by Facebook's AdError. */
    public static final int LOAD_ERROR_CODE = 3;

    /** AdMob ad unit ids and Facebook placement ids whose loads fail. Tests add to it. */
    public static final Set<String> FAILING_IDS = new HashSet<>();

    /** The id of every load requested, in order, repeats included. */
    public static final List<String> LOAD_REQUESTS = new ArrayList<>();

    /** The id of every ad shown, in order. */
    public static final List<String> SHOWN_IDS = new ArrayList<>();

    private StandInAds() {
    }

    /** Clears all three collections. */
    public static void reset() {
        FAILING_IDS.clear();
        LOAD_REQUESTS.clear();
        SHOWN_IDS.clear();
    }
}
