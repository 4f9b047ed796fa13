/*
 * Keeps one matrix for the picture and changes it only on ACTION_MOVE. The average of all pointer
 * positions gives the move, and the distance between the first two pointers gives the zoom. Every
 * other action only records that average and spread, so lastX, lastY and lastSpan always hold the
 * previous event's values. The two getters read the current scale and offset back out of the
 * matrix.
 */
package com.altelor.ladiesstylishtopphotoeditor.eraser;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows its picture at 1:1 from the top left corner, then through a matrix that two fingers zoom
 * (by their spread) and move (by their midpoint). One finger moves it only while pan is on.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array that both getters fill from the matrix before reading one entry.
     */
    private final float[] values = new float[9];
    private boolean pan = true;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    /**
     * Only uniform scales are posted, so the X scale stands for both axes.
     */
    public float getCurrentZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float span = count < 2 ? 0 : (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A lastSpan of 0 means no two-finger spread was recorded, which also keeps the
                // division away from zero; going from 100 to 200 pixels apart gives a factor of 2
                // around the midpoint.
                if (count >= 2 && lastSpan > 0) {
                    float factor = span / lastSpan;
                    matrix.postScale(factor, factor, x, y);
                }
                if (count >= 2 || pan) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    setImageMatrix(matrix);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Keeps the next move from scaling against a spread that was measured with the
                // finger now lifting.
                span = 0;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
