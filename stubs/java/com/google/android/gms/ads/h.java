package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial (short form). A load fails, as offline, unless a
 * test set fill. Showing a loaded ad opens it and the user closes it at once.
 */
public class h {
    /** Set by a test to let interstitial loads succeed. */
    public static boolean fill = false;
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(c_2 request) {
        StandIn.later(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener != null) {
                    if (loaded) {
                        listener.c();
                    } else {
                        listener.a(StandIn.ERROR_NO_FILL);
                    }
                }
            }
        });
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.b();
            StandIn.later(new Runnable() {
                @Override
                public void run() {
                    listener.d();
                }
            });
        }
    }
}
