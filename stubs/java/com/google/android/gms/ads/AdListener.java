package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (not served here): the callbacks an ad reports to.
 */
public abstract class AdListener {
    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
