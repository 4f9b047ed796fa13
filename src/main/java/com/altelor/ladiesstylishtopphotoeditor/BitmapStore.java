/*
 * Keeps one lazily created shared instance holding a bitmap that one caller sets and another
 * reads, plus a second bitmap field that has only a getter.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.graphics.Bitmap;

public class BitmapStore {

    private static BitmapStore instance = null;
    private Bitmap bitmap;
    private Bitmap secondBitmap;

    public static BitmapStore getInstance() {

        if(instance == null) {
            instance = new BitmapStore();
        }
        return instance;
    }

    // getter
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getSecondBitmap() {
        return secondBitmap;
    }

    // setter
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
