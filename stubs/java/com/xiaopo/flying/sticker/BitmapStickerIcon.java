package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the sticker library's icon: a drawable at one corner of the current sticker
 * (0 left top, 1 right top, 2 left bottom, 3 right bottom) with the event it starts.
 */
public class BitmapStickerIcon {
    static final int SIZE = 48;
    final Drawable drawable;
    final int gravity;
    StickerIconEvent event;
    float x;
    float y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }

    void draw(Canvas canvas, float x, float y) {
        this.x = x;
        this.y = y;
        drawable.setBounds((int) x - SIZE / 2, (int) y - SIZE / 2, (int) x + SIZE / 2, (int) y + SIZE / 2);
        drawable.draw(canvas);
    }

    boolean hit(float px, float py) {
        return Math.abs(px - x) <= SIZE / 2f && Math.abs(py - y) <= SIZE / 2f;
    }
}
