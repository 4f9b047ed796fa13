package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for Google Mobile Ads' AdRequest and its Builder. */
public class AdRequest {
    /**
     * This stub keeps no extras and no test devices.
     */
    public static class Builder {
        /** Adds the extras for an adapter class. */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public Builder addTestDevice(String device) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
