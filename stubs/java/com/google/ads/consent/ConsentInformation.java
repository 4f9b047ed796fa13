package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's consent SDK (not served here). The consent status is stored on the device;
 * whether the device counts as in the consent region is a setting of the stand-in, the boolean
 * KEY_IN_CONSENT_REGION of the preferences PREFS (false when unset).
 */
public class ConsentInformation {
    public static final String PREFS = "consent_stand_in";
    public static final String KEY_IN_CONSENT_REGION = "in_consent_region";
    private static final String KEY_STATUS = "consent_status";
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Asks for the consent status of the publishers; the answer comes on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // The publisher ids are ignored: the status comes from the device, where the real SDK asks
        // a server.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    /** Whether the device is in the consent region (or its place is unknown). */
    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs.getBoolean(KEY_IN_CONSENT_REGION, false);
    }
}
