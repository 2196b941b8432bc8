// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): banner sizes
// in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
  private final int width;
  private final int height;

  public AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /** An anchored banner as wide as asked, 15% of the screen height high, kept within 50-90 dp. */
  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
    int height = Math.max(50, Math.min(90, Math.round(screenHeightDp * 0.15f)));
    return new AdSize(width, height);
  }
}
