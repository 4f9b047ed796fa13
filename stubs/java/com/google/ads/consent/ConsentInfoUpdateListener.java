package com.google.ads.consent;

/** Stand-in for Google's consent SDK: a(status) on an update, a(message) on a failure. */
public interface ConsentInfoUpdateListener {
    void a(ConsentStatus consentStatus);

    void a(String errorDescription);
}
