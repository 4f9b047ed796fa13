package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view (short form). A load reaches the listener that is
 * set when it ends: a failure, as offline. a() resumes, b() pauses, c() destroys.
 */
public class e_2 extends View {
    private a_2 listener;
    private boolean destroyed;

    public e_2(Context context) {
        super(context);
    }

    public void setAdSize(d_2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(c_2 request) {
        StandIn.later(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.a(StandIn.ERROR_NO_FILL);
                }
            }
        });
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
        destroyed = true;
    }
}
