// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The chart's size and the rectangle inside it where the data is drawn. */
public class ViewPortHandler {
  protected final RectF mContentRect = new RectF();
  protected float mChartWidth;
  protected float mChartHeight;

  public void setChartDimens(float width, float height) {
    mChartWidth = width;
    mChartHeight = height;
  }

  public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
    mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
  }

  public RectF getContentRect() {
    return mContentRect;
  }

  public float contentLeft() {
    return mContentRect.left;
  }

  public float contentRight() {
    return mContentRect.right;
  }

  public float contentTop() {
    return mContentRect.top;
  }

  public float contentBottom() {
    return mContentRect.bottom;
  }

  public float contentWidth() {
    return mContentRect.width();
  }

  public float contentHeight() {
    return mContentRect.height();
  }

  public float getSmallestContentExtension() {
    return Math.min(mContentRect.width(), mContentRect.height());
  }

  public boolean isInBounds(float x, float y) {
    return x >= 0 && x <= mChartWidth && y >= 0 && y <= mChartHeight;
  }
}
