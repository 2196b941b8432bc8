// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
  private float mBarWidth = 0.85f;

  public BarData(BarDataSet... dataSets) {
    super(listOf(dataSets));
  }

  public BarData(List<BarDataSet> dataSets) {
    super(dataSets);
  }

  /** In x units: 1 leaves no gap between neighbouring bars. */
  public void setBarWidth(float width) {
    mBarWidth = width;
  }

  public float getBarWidth() {
    return mBarWidth;
  }
}
