// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import java.text.DecimalFormat;

/** Values with one decimal and a percent sign; on a pie not set to percent, without the sign. */
public class PercentFormatter extends ValueFormatter {
  private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");
  private final PieChart pieChart;

  public PercentFormatter(PieChart pieChart) {
    this.pieChart = pieChart;
  }

  @Override
  public String getFormattedValue(float value) {
    return mFormat.format(value) + " %";
  }

  @Override
  public String getPieLabel(float value, PieEntry pieEntry) {
    if (pieChart != null && pieChart.isUsePercentValuesEnabled()) {
      return getFormattedValue(value);
    }
    return mFormat.format(value);
  }
}
