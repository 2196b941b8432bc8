// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its range, where its labels go and how they read. */
public abstract class AxisBase extends ComponentBase {
  private ValueFormatter mAxisValueFormatter;
  protected boolean mDrawGridLines = true;
  protected boolean mDrawAxisLine = true;
  protected boolean mDrawLabels = true;
  protected int mGridColor = Color.GRAY;
  protected int mAxisLineColor = Color.GRAY;
  protected int mLabelCount = 6;
  protected boolean mForceLabels = false;
  protected float mGranularity = 1f;
  protected boolean mGranularityEnabled = false;
  protected boolean mCustomAxisMin = false;
  protected boolean mCustomAxisMax = false;
  protected float mAxisMinimum = 0f;
  protected float mAxisMaximum = 0f;
  protected float mAxisRange = 0f;
  protected float mSpaceMin = 0f;
  protected float mSpaceMax = 0f;
  /** The values that get a label, worked out by the chart before each draw. */
  public float[] mEntries = new float[0];

  /** Null puts back the default formatter. */
  public void setValueFormatter(ValueFormatter formatter) {
    mAxisValueFormatter = formatter;
  }

  public ValueFormatter getValueFormatter() {
    if (mAxisValueFormatter == null) {
      mAxisValueFormatter = new ValueFormatter() {};
    }
    return mAxisValueFormatter;
  }

  public String getFormattedLabel(int index) {
    if (index < 0 || index >= mEntries.length) {
      return "";
    }
    return getValueFormatter().getFormattedValue(mEntries[index], this);
  }

  public void setDrawGridLines(boolean enabled) {
    mDrawGridLines = enabled;
  }

  public boolean isDrawGridLinesEnabled() {
    return mDrawGridLines;
  }

  public void setDrawAxisLine(boolean enabled) {
    mDrawAxisLine = enabled;
  }

  public boolean isDrawAxisLineEnabled() {
    return mDrawAxisLine;
  }

  public void setDrawLabels(boolean enabled) {
    mDrawLabels = enabled;
  }

  public boolean isDrawLabelsEnabled() {
    return mDrawLabels;
  }

  public int getGridColor() {
    return mGridColor;
  }

  public int getAxisLineColor() {
    return mAxisLineColor;
  }

  /** Between 2 and 25 labels. With force, exactly that many, evenly spaced. */
  public void setLabelCount(int count, boolean force) {
    mLabelCount = Math.max(2, Math.min(25, count));
    mForceLabels = force;
  }

  public void setLabelCount(int count) {
    setLabelCount(count, false);
  }

  public int getLabelCount() {
    return mLabelCount;
  }

  public boolean isForceLabelsEnabled() {
    return mForceLabels;
  }

  /** The smallest step between two labels. */
  public void setGranularity(float granularity) {
    mGranularity = granularity;
    mGranularityEnabled = true;
  }

  public float getGranularity() {
    return mGranularity;
  }

  public boolean isGranularityEnabled() {
    return mGranularityEnabled;
  }

  public void setAxisMinimum(float min) {
    mCustomAxisMin = true;
    mAxisMinimum = min;
    mAxisRange = Math.abs(mAxisMaximum - min);
  }

  public void setAxisMaximum(float max) {
    mCustomAxisMax = true;
    mAxisMaximum = max;
    mAxisRange = Math.abs(max - mAxisMinimum);
  }

  public float getAxisMinimum() {
    return mAxisMinimum;
  }

  public float getAxisMaximum() {
    return mAxisMaximum;
  }

  public float getAxisRange() {
    return mAxisRange;
  }

  /** Sets the range from the data's, where no minimum or maximum was set by hand. */
  public void calculate(float dataMin, float dataMax) {
    float min = mCustomAxisMin ? mAxisMinimum : dataMin - mSpaceMin;
    float max = mCustomAxisMax ? mAxisMaximum : dataMax + mSpaceMax;
    if (Math.abs(max - min) == 0f) {
      max = max + 1f;
      min = min - 1f;
    }
    mAxisMinimum = min;
    mAxisMaximum = max;
    mAxisRange = Math.abs(max - min);
  }
}
