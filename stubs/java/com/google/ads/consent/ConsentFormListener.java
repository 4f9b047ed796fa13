package com.google.ads.consent;

/**
 * Stand-in for Google's consent SDK form listener: a() loaded, b() opened, a(status, adFree)
 * closed with the user's choice, a(message) error.
 */
public abstract class ConsentFormListener {
    public void a() {
    }

    public void b() {
    }

    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void a(String errorDescription) {
    }
}
