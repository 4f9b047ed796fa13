package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads (not served here): how its ads answer. No request leaves the
 * device; each load ends LOAD_MILLIS later on the main thread, with a failure unless a test set
 * InterstitialAd.fill, which lets interstitials load.
 */
final class StandIn {
    static final long LOAD_MILLIS = 500;
    static final int ERROR_NO_FILL = 3;

    static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, LOAD_MILLIS);
    }
}
