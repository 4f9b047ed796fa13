package com.startapp.android.publish.adsCommon;

/** Stand-in for StartApp's Ad (not served here). */
public class Ad {
}
