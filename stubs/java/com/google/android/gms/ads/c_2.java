package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for Google Mobile Ads' ad request (short form) and its builder a_2. */
public class c_2 {
    public final Bundle networkExtras;
    public final String testDevice;

    c_2(Bundle networkExtras, String testDevice) {
        this.networkExtras = networkExtras;
        this.testDevice = testDevice;
    }

    public static class a_2 {
        Bundle extras;
        String testDevice;

        /** Adds the extras for an adapter class. */
        public a_2 a(Class<?> adapter, Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** Adds a test device. */
        public a_2 b(String device) {
            this.testDevice = device;
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2(extras, testDevice);
        }
    }
}
