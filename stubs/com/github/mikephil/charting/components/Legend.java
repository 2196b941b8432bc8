// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/** The row of colour squares and labels below a chart. */
public class Legend extends ComponentBase {
  public enum LegendHorizontalAlignment {
    LEFT,
    CENTER,
    RIGHT
  }

  private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
  private boolean mWordWrapEnabled = false;
  private boolean mDrawInside = false;
  final float formSize = Utils.convertDpToPixel(8f);
  final float formToTextSpace = Utils.convertDpToPixel(5f);
  final float xEntrySpace = Utils.convertDpToPixel(6f);

  public Legend() {
    mXOffset = Utils.convertDpToPixel(5f);
    mYOffset = Utils.convertDpToPixel(3f);
  }

  public LegendHorizontalAlignment getHorizontalAlignment() {
    return mHorizontalAlignment;
  }

  public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    mHorizontalAlignment = alignment;
  }

  public boolean isWordWrapEnabled() {
    return mWordWrapEnabled;
  }

  public void setWordWrapEnabled(boolean enabled) {
    mWordWrapEnabled = enabled;
  }

  /** Inside, the legend is drawn over the chart; outside, the chart leaves room for it. */
  public void setDrawInside(boolean drawInside) {
    mDrawInside = drawInside;
  }

  public boolean isDrawInsideEnabled() {
    return mDrawInside;
  }

  public float getFormSize() {
    return formSize;
  }

  public float getFormToTextSpace() {
    return formToTextSpace;
  }

  public float getXEntrySpace() {
    return xEntrySpace;
  }
}
