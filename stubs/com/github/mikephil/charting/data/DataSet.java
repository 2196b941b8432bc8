// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** Entries drawn alike: their colours, the style of their value texts, and their range. */
public abstract class DataSet<T extends Entry> {
  protected List<T> mEntries;
  private final String mLabel;
  protected List<Integer> mColors = new ArrayList<>();
  protected List<Integer> mValueColors = new ArrayList<>();
  private ValueFormatter mValueFormatter;
  private float mValueTextSize = 17f;
  private Typeface mValueTypeface;
  private boolean mDrawValues = true;
  private boolean mDrawIcons = true;
  private final MPPointF mIconsOffset = new MPPointF();
  protected float mYMax;
  protected float mYMin;
  protected float mXMax;
  protected float mXMin;

  public DataSet(List<T> entries, String label) {
    mEntries = entries == null ? new ArrayList<T>() : entries;
    mLabel = label;
    mColors.add(Color.rgb(140, 234, 255));
    mValueColors.add(Color.BLACK);
    calcMinMax();
  }

  public void calcMinMax() {
    mYMax = -Float.MAX_VALUE;
    mYMin = Float.MAX_VALUE;
    mXMax = -Float.MAX_VALUE;
    mXMin = Float.MAX_VALUE;
    for (T e : mEntries) {
      mYMax = Math.max(mYMax, e.getY());
      mYMin = Math.min(mYMin, e.getY());
      mXMax = Math.max(mXMax, e.getX());
      mXMin = Math.min(mXMin, e.getX());
    }
  }

  public String getLabel() {
    return mLabel;
  }

  public int getEntryCount() {
    return mEntries.size();
  }

  public T getEntryForIndex(int index) {
    return mEntries.get(index);
  }

  /** The entry whose x is closest to the given x, or null for an empty set. */
  public T getEntryForXValue(float xValue) {
    // Scans every entry and keeps the earlier one on a tie, so the entries need not be sorted by
    // x; the library instead binary-searches entries it expects in x order.
    T closest = null;
    for (T e : mEntries) {
      if (closest == null || Math.abs(e.getX() - xValue) < Math.abs(closest.getX() - xValue)) {
        closest = e;
      }
    }
    return closest;
  }

  public float getYMin() {
    return mYMin;
  }

  public float getYMax() {
    return mYMax;
  }

  public float getXMin() {
    return mXMin;
  }

  public float getXMax() {
    return mXMax;
  }

  public List<Integer> getColors() {
    return mColors;
  }

  /** One colour per entry, repeated when there are more entries than colours. */
  public void setColors(List<Integer> colors) {
    mColors = colors;
  }

  public void setColor(int color) {
    mColors = new ArrayList<>();
    mColors.add(color);
  }

  public int getColor() {
    return mColors.get(0);
  }

  public int getColor(int index) {
    return mColors.get(index % mColors.size());
  }

  public void setValueTextColor(int color) {
    mValueColors = new ArrayList<>();
    mValueColors.add(color);
  }

  public void setValueTextColors(List<Integer> colors) {
    mValueColors = colors;
  }

  public int getValueTextColor(int index) {
    return mValueColors.get(index % mValueColors.size());
  }

  public void setValueFormatter(ValueFormatter formatter) {
    mValueFormatter = formatter;
  }

  /** Without a formatter set, values show with one decimal. */
  public ValueFormatter getValueFormatter() {
    if (mValueFormatter == null) {
      mValueFormatter = new ValueFormatter() {
        private final DecimalFormat format = new DecimalFormat("###,###,###,##0.0");

        @Override
        public String getFormattedValue(float value) {
          return format.format(value);
        }
      };
    }
    return mValueFormatter;
  }

  /** In dp. */
  public void setValueTextSize(float size) {
    mValueTextSize = Utils.convertDpToPixel(size);
  }

  public float getValueTextSize() {
    return mValueTextSize;
  }

  public Typeface getValueTypeface() {
    return mValueTypeface;
  }

  public void setDrawValues(boolean enabled) {
    mDrawValues = enabled;
  }

  public boolean isDrawValuesEnabled() {
    return mDrawValues;
  }

  public boolean isDrawIconsEnabled() {
    return mDrawIcons;
  }

  public MPPointF getIconsOffset() {
    return mIconsOffset;
  }
}
