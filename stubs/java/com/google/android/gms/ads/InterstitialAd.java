package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial (not served here). A load fails, as offline,
 * unless a test set fill. Showing a loaded ad opens it and the user closes it at once.
 */
public class InterstitialAd {
    /** Set by a test to let interstitial loads succeed. */
    public static boolean fill = false;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is ignored; the real ad throws on a load without one.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandIn.later(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener != null) {
                    if (loaded) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(StandIn.ERROR_NO_FILL);
                    }
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            StandIn.later(new Runnable() {
                @Override
                public void run() {
                    listener.onAdClosed();
                }
            });
        }
    }
}
