package com.altelor.ladiesstylishtopphotoeditor.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the eraser's brush: a circle of brushRadius, offset pixels above the finger at
 * (brushX, brushY), and a dot where the finger is.
 */
public class EraseImageView extends View {
    public float brushX;
    public float brushY;
    public float brushRadius;
    public float offset;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);
        fingerPaint.setColor(Color.BLUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring's centre sits offset pixels above the finger. With the finger at y 400 and
        // offset 50, the ring is centred at y 350 with radius brushRadius.
        canvas.drawCircle(brushX, brushY - offset, brushRadius, circlePaint);
        // The finger dot has a fixed 10 px radius, whatever brushRadius is.
        canvas.drawCircle(brushX, brushY, 10, fingerPaint);
    }
}
