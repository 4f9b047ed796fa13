package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for Google Mobile Ads' AdRequest and its Builder. */
public class AdRequest extends c_2 {
    public static class Builder extends c_2.a_2 {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            a(adapter, extras);
            return this;
        }

        public Builder addTestDevice(String device) {
            b(device);
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
