package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for Google Mobile Ads' ad request (short form) and its builder a_2. */
public class c_2 {
    public static class a_2 {
        /** Adds the extras for an adapter class. */
        public a_2 a(Class<?> adapter, Bundle extras) {
            return this;
        }

        /** Adds a test device. */
        public a_2 b(String device) {
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
