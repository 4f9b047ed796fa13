package com.altelor.ladiesstylishtopphotoeditor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * Captures a view as it is drawn, and mirrors bitmaps.
 */
public class ScreenshotUtil {

    public static Bitmap captureView(View view) {
        // The view must already be laid out. createBitmap throws when the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // ARGB_8888 keeps the view's transparent areas transparent in the capture.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Mirrors the bitmap left to right.
     */
    public Bitmap flip(Bitmap source) {
        Matrix matrix = new Matrix();
        // createBitmap moves the mirrored result back into bounds, so no translate is needed.
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
