package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad size (short form); g is the standard banner. */
public class d_2 {
    public static final d_2 g = new d_2();
}
