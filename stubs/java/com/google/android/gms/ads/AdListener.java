package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the same callbacks as a_2, the failure named
 * onAdFailedToLoad.
 */
public abstract class AdListener extends a_2 {
    @Override
    public final void a(int errorCode) {
        onAdFailedToLoad(errorCode);
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
