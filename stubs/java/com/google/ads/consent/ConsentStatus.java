package com.google.ads.consent;

/** Stand-in for Google's consent SDK (not served here): the stored consent. */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
