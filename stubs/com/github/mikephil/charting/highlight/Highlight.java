// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.highlight;

/** A selected value: its x, its y and the index of its data set. */
public class Highlight {
  private final float mX;
  private final float mY;
  private final int mDataSetIndex;

  public Highlight(float x, float y, int dataSetIndex) {
    mX = x;
    mY = y;
    mDataSetIndex = dataSetIndex;
  }

  public float getX() {
    return mX;
  }

  public float getY() {
    return mY;
  }

  public int getDataSetIndex() {
    return mDataSetIndex;
  }

  public boolean equalTo(Highlight h) {
    return h != null && mX == h.mX && mDataSetIndex == h.mDataSetIndex;
  }
}
