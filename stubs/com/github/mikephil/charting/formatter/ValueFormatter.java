// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Turns values into texts. Axes ask getFormattedValue(value, axis), bars getBarLabel and slices
 * getPieLabel; each falls back to getFormattedValue(value).
 */
public abstract class ValueFormatter {
  public String getFormattedValue(float value) {
    return String.valueOf(value);
  }

  public String getFormattedValue(float value, AxisBase axis) {
    return getFormattedValue(value);
  }

  public String getBarLabel(BarEntry barEntry) {
    return getFormattedValue(barEntry.getY());
  }

  public String getPieLabel(float value, PieEntry pieEntry) {
    return getFormattedValue(value);
  }
}
