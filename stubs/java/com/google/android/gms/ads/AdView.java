package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' AdView: the banner of e_2 under its long names. */
public class AdView extends e_2 {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        a(request);
    }

    public void resume() {
        a();
    }

    public void pause() {
        b();
    }

    public void destroy() {
        c();
    }
}
