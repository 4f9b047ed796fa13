package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Stand-in for Facebook Audience Network's banner (not served here). No request leaves the
 * device: a load ends LOAD_MILLIS later on the main thread, in the listener set by then, with a
 * no-fill error.
 */
public class AdView extends LinearLayout implements Ad {
    static final long LOAD_MILLIS = 500;
    private AdListener listener;
    private boolean destroyed;

    /**
     * Placement id and size are ignored; the SDK sends them with its request.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        }, LOAD_MILLIS);
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
