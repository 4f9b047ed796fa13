package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Stand-in for the sticker library's text sticker: text over a background drawable, in a typeface,
 * colour or shader and alignment. b() lays the text out again after a change.
 */
public class i extends Sticker {
    private static final int WIDTH = 600;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public i(Context context) {
        paint.setTextSize(72);
    }

    /** Sets the background drawable. */
    public i a(Drawable drawable) {
        background = drawable;
        return this;
    }

    /** Sets the text. */
    public i a(String text) {
        this.text = text;
        layout = null;
        return this;
    }

    /** Sets the typeface. */
    public i a(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
        return this;
    }

    /** Sets the alignment. */
    public i a(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
        return this;
    }

    /** Sets the shader that paints the text; null goes back to the colour. */
    public i a(Shader shader) {
        paint.setShader(shader);
        return this;
    }

    /** Sets the text colour. */
    public i a(int color) {
        paint.setColor(color);
        return this;
    }

    /** Lays the text out again. */
    public i b() {
        layout = new StaticLayout(text, paint, WIDTH, alignment, 1f, 0f, false);
        return this;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public int getTextColor() {
        return paint.getColor();
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        if (layout == null) {
            b();
        }
        return layout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        if (layout == null) {
            b();
        }
        layout.draw(canvas);
    }
}
