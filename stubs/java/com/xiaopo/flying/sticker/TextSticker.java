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
 * colour or shader and alignment. resizeText() lays the text out again after a change.
 */
public class TextSticker extends Sticker {
    private static final int WIDTH = 600;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextSticker(Context context) {
        paint.setTextSize(72);
    }

    /** Sets the background drawable. */
    public TextSticker setDrawable(Drawable drawable) {
        background = drawable;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text;
        layout = null;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
        return this;
    }

    /** Sets the shader that paints the text; null goes back to the colour. */
    public TextSticker setShader(Shader shader) {
        paint.setShader(shader);
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    /** Lays the text out again. */
    public TextSticker resizeText() {
        // Text stays at size 72 here; the library's resizeText shrinks text to fit.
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
        // Fixed at 600 here; the library sizes from the drawable.
        return WIDTH;
    }

    @Override
    public int getHeight() {
        if (layout == null) {
            resizeText();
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
            resizeText();
        }
        layout.draw(canvas);
    }
}
