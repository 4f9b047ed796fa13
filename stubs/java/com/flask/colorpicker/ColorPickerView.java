package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the QuadFlask colour picker's view (not served here): a row of density hues over
 * rows of lighter and darker shades. A touch picks the colour under the finger.
 */
public class ColorPickerView extends View {
    private static final int ROWS = 3;
    private final Paint paint = new Paint();
    private int density = 10;
    private int selectedColor;
    private OnColorSelectedListener listener;

    /**
     * Nothing here uses the wheel type. The library draws its wheel as a flower or a circle by
     * this type, while this stub always draws the swatch grid.
     */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(1, density);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** The swatch colour of column col (hue) and row row (0 light, 1 full, 2 dark). */
    public int colorAt(int col, int row) {
        float[] hsv = {360f * col / density, row == 0 ? 0.4f : 1f, row == 2 ? 0.5f : 1f};
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * ROWS / density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) density;
        float h = getHeight() / (float) ROWS;
        for (int col = 0; col < density; col++) {
            for (int row = 0; row < ROWS; row++) {
                paint.setColor(colorAt(col, row));
                canvas.drawRect(col * w, row * h, (col + 1) * w, (row + 1) * h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int col = Math.min(density - 1, (int) (event.getX() * density / getWidth()));
            int row = Math.min(ROWS - 1, (int) (event.getY() * ROWS / getHeight()));
            selectedColor = colorAt(Math.max(0, col), Math.max(0, row));
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
