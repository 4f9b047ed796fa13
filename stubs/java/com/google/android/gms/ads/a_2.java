package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener (short form): a() left the app, a(int) failed to
 * load, b() opened, c() loaded, d() closed.
 */
public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
