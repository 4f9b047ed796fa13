/*
 * Draws a bitmap that the user can drag with one finger and scale or rotate with two. onTouch
 * feeds each event to a two-slot TouchPointers, updates offset, scale and rotation from the
 * tracked movement, and requests a redraw; onDraw rebuilds the matrix from those values each time.
 * The bitmap is held in a static field, so every instance draws the same one.
 */
package com.altelor.ladiesstylishtopphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class PhotoEditView extends View implements View.OnTouchListener {

  public static Bitmap sourceBitmap;
  /**
   * Taken from the constructor's bitmap and used as the pivot; setBitmap leaves them unchanged.
   */
  private final int bitmapWidth, bitmapHeight;
  private Matrix matrix = new Matrix();
  private Vector2D offset = new Vector2D();
  private float scale = 1.0f;
  private float rotation = 0.0f;
  private TouchPointers touchTracker = new TouchPointers(2);
  private boolean centered = false;

  public PhotoEditView(Context context, Bitmap bitmap) {
    super(context);
    sourceBitmap = bitmap;
    bitmapWidth = bitmap.getWidth();
    bitmapHeight = bitmap.getHeight();
    setOnTouchListener(this);
  }

  public static void setBitmap(Bitmap bitmap) {
    sourceBitmap = bitmap;
  }

  private static float toDegrees(float radians) {
    return (float) (radians * 180.0 / Math.PI);
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Centring waits for the first draw, when the view has a size; later size changes do not
    // re-centre the bitmap.
    if (!centered) {
      int centerX = getWidth() / 2;
      int centerY = getHeight() / 2;

      offset.setPosition(centerX, centerY);
      centered = true;
    }
    Paint paint = new Paint();

    matrix.reset();
    // Moving the bitmap's centre to the origin first makes the rotation and scale pivot on it.
    matrix.postTranslate(-bitmapWidth / 2F, -bitmapHeight / 2F);
    matrix.postRotate(toDegrees(rotation));
    matrix.postScale(scale, scale);
    matrix.postTranslate(offset.getPosX(), offset.getPosY());
    canvas.drawBitmap(sourceBitmap, matrix, paint);
  }

  public boolean onTouch(View view, MotionEvent event) {
    try {
      touchTracker.update(event);

      if (touchTracker.countActivePointers() == 1) {
        offset.add(touchTracker.getPointerMovement(0));

      } else if (touchTracker.countActivePointers() == 2) {
        // Spreading the fingers from 100 to 200 px doubles the scale.
        Vector2D currentDiff = touchTracker.getPointDifference(0, 1);
        Vector2D previousDiff = touchTracker.getMovedDifference(0, 1);
        float currentSize = currentDiff.length();
        float previousSize = previousDiff.length();
        if (previousSize != 0.0f) scale *= currentSize / previousSize;
        // Rotation is in radians and grows by the angle the finger pair turned since the previous
        // event.
        rotation -= Vector2D.angleBetween(currentDiff, previousDiff);
      }

      invalidate();
    } catch (Throwable ignored) {
    }
    return true;
  }
}
