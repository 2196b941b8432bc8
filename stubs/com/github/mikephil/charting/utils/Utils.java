// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public final class Utils {
  public static final float FDEG2RAD = (float) (Math.PI / 180.0);

  private static DisplayMetrics metrics;

  private Utils() {}

  /** Called by every chart, so dp sizes convert with the display's density. */
  public static void init(Context context) {
    metrics = context.getResources().getDisplayMetrics();
  }

  public static float convertDpToPixel(float dp) {
    return metrics == null ? dp : dp * metrics.density;
  }

  public static int calcTextWidth(Paint paint, String text) {
    return (int) paint.measureText(text);
  }

  public static int calcTextHeight(Paint paint, String text) {
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    return bounds.height();
  }

  /** Draws the drawable centred on (x, y). */
  public static void drawImage(Canvas canvas, Drawable drawable, int x, int y, int width, int height) {
    drawable.setBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
    drawable.draw(canvas);
  }
}
