package com.startapp.android.publish.ads.banner;

import android.view.View;

/** Stand-in for StartApp's BannerListener (not served here). */
public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
