package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize; AdSize.g is the standard banner. */
public class AdSize extends d_2 {
}
