package com.google.ads.mediation.admob;

/** Stand-in for Google's AdMob adapter class, which keys a request's network extras. */
public class AdMobAdapter {
}
