package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Stand-in for StartApp's interstitial (not served here). A load ends LOAD_MILLIS later on the
 * main thread: a failure, as offline, unless a test set fill. Showing a ready ad displays it and
 * the user hides it at once.
 */
public class StartAppAd extends Ad {
    public static final long LOAD_MILLIS = 500;
    /** Set by a test to let interstitial loads succeed. */
    public static boolean fill = false;
    public static boolean autoInterstitial = false;
    public static boolean splash = true;
    private boolean ready;

    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        splash = false;
    }

    public static void enableAutoInterstitial() {
        autoInterstitial = true;
    }

    public static void disableAutoInterstitial() {
        autoInterstitial = false;
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (ready) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        }, LOAD_MILLIS);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            listener.adNotDisplayed(this);
            return false;
        }
        ready = false;
        listener.adDisplayed(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.adHidden(StartAppAd.this);
            }
        });
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
