// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
  private int mHighLightColor = Color.rgb(0, 0, 0);
  private int mHighLightAlpha = 120;

  public BarDataSet(List<BarEntry> entries, String label) {
    super(entries, label);
  }

  /** The colour laid, at the highlight alpha, over a selected bar. */
  public void setHighLightColor(int color) {
    mHighLightColor = color;
  }

  public int getHighLightColor() {
    return mHighLightColor;
  }

  public int getHighLightAlpha() {
    return mHighLightAlpha;
  }
}
