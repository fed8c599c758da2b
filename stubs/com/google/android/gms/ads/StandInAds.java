// Test control shared by the ad stand-ins (AdMob and Facebook Audience Network); not part of
// either SDK. Tests choose which ids fail and read which loads were requested and which ads shown.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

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

    /**
     * Records a load of id and later, on the main looper, runs loaded or, for an id in FAILING_IDS,
     * failed.
     */
    public static void load(String id, final Runnable loaded, final Runnable failed) {
        LOAD_REQUESTS.add(id);
        final boolean fails = FAILING_IDS.contains(id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                (fails ? failed : loaded).run();
            }
        });
    }

    /** Clears all three collections. */
    public static void reset() {
        FAILING_IDS.clear();
        LOAD_REQUESTS.clear();
        SHOWN_IDS.clear();
    }
}
