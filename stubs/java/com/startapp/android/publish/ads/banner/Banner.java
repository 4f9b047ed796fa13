package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * Stand-in for StartApp's banner (not served here). It asks for an ad when it is made; no request
 * leaves the device, so the answer, LOAD_MILLIS later on the main thread, is a failure.
 */
public class Banner extends FrameLayout {

    public Banner(Context context, final BannerListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(Banner.this);
            }
        }, StartAppAd.LOAD_MILLIS);
    }
}
