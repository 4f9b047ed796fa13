package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' start call; the stand-in has nothing to start. */
public class MobileAds {
    /** Starts the SDK with the app id. */
    public static void initialize(Context context, String appId) {
    }
}
