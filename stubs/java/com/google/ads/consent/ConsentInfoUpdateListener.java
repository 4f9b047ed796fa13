package com.google.ads.consent;

/** Stand-in for Google's consent SDK listener of a consent status update. */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
