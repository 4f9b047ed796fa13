package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sticker library's StickerView (not served here): holds stickers and draws them
 * over its children. A touch selects the top sticker under the finger and drags it; the current
 * sticker gets a border and the icons at its corners, whose events delete, zoom or flip it. While
 * locked (setLocked(true)) it shows no border or icons and takes no touches.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint();
    private Sticker current;
    private BitmapStickerIcon touchedIcon;
    private boolean locked;
    private boolean constrained;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Keeps dragged stickers' centres inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** Adds the sticker at the centre of the view and makes it the current one. */
    public void addSticker(Sticker sticker) {
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    /** Puts the sticker in the current one's place, keeping its position. */
    public boolean replace(Sticker sticker) {
        if (current == null) {
            return false;
        }
        if (sticker != current) {
            sticker.matrix.set(current.matrix);
            stickers.set(stickers.indexOf(current), sticker);
            current = sticker;
        }
        invalidate();
        return true;
    }

    void removeCurrentSticker() {
        stickers.remove(current);
        current = null;
        invalidate();
    }

    void flipCurrentSticker() {
        if (current != null) {
            current.flipped = !current.flipped;
            invalidate();
        }
    }

    /**
     * This stub only scales the sticker, while the library's zoom icon also rotates it with the
     * finger.
     */
    void zoomCurrentSticker(MotionEvent event) {
        if (current == null) {
            return;
        }
        RectF bounds = current.bounds();
        float before = (float) Math.hypot(lastX - bounds.centerX(), lastY - bounds.centerY());
        float after = (float) Math.hypot(event.getX() - bounds.centerX(), event.getY() - bounds.centerY());
        if (before > 0) {
            current.matrix.postScale(after / before, after / before, bounds.centerX(), bounds.centerY());
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && current != null) {
            RectF bounds = current.bounds();
            canvas.drawRect(bounds, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, icon.gravity % 2 == 0 ? bounds.left : bounds.right, icon.gravity < 2 ? bounds.top : bounds.bottom);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedIcon = null;
                if (current != null) {
                    for (BitmapStickerIcon icon : icons) {
                        if (icon.hit(x, y)) {
                            touchedIcon = icon;
                        }
                    }
                }
                if (touchedIcon != null && touchedIcon.event != null) {
                    touchedIcon.event.onActionDown(this, event);
                } else {
                    touchedIcon = null;
                    current = null;
                    for (int n = stickers.size() - 1; n >= 0 && current == null; n--) {
                        if (stickers.get(n).contains(x, y)) {
                            current = stickers.get(n);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null) {
                    touchedIcon.event.onActionMove(this, event);
                } else if (current != null) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    RectF bounds = current.bounds();
                    if (constrained) {
                        dx = Math.max(-bounds.centerX(), Math.min(getWidth() - bounds.centerX(), dx));
                        dy = Math.max(-bounds.centerY(), Math.min(getHeight() - bounds.centerY(), dy));
                    }
                    current.matrix.postTranslate(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null) {
                    touchedIcon.event.onActionUp(this, event);
                    touchedIcon = null;
                }
                break;
            // Second-finger events land here and do nothing in this stub, unlike the library,
            // where two fingers zoom and rotate the current sticker.
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
