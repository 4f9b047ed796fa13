package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Stand-in for the sticker library's icon event that scales the current sticker by the finger's distance from its centre. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomCurrentSticker(event);
    }

    /**
     * Lifting the finger does nothing in this stub, unlike the library, which tells the listener
     * the zoom finished.
     */
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
    }
}
