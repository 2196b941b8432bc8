// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import java.util.ArrayList;
import java.util.List;

/** All data sets of one chart; value text settings apply to every set. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
  protected List<T> mDataSets;
  protected float mYMax;
  protected float mYMin;
  protected float mXMax;
  protected float mXMin;

  public ChartData(List<T> dataSets) {
    mDataSets = dataSets;
    notifyDataChanged();
  }

  /** Works the ranges out again after entries or sets changed. */
  public void notifyDataChanged() {
    mYMax = -Float.MAX_VALUE;
    mYMin = Float.MAX_VALUE;
    mXMax = -Float.MAX_VALUE;
    mXMin = Float.MAX_VALUE;
    for (T set : mDataSets) {
      set.calcMinMax();
      if (set.getEntryCount() == 0) {
        continue;
      }
      mYMax = Math.max(mYMax, set.getYMax());
      mYMin = Math.min(mYMin, set.getYMin());
      mXMax = Math.max(mXMax, set.getXMax());
      mXMin = Math.min(mXMin, set.getXMin());
    }
  }

  public List<T> getDataSets() {
    return mDataSets;
  }

  public int getDataSetCount() {
    return mDataSets.size();
  }

  public T getDataSetByIndex(int index) {
    return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
  }

  public int getEntryCount() {
    int count = 0;
    for (T set : mDataSets) {
      count += set.getEntryCount();
    }
    return count;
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

  /** The entry the highlight points at: in its set, the one whose x is closest. */
  public Entry getEntryForHighlight(Highlight highlight) {
    T set = getDataSetByIndex(highlight.getDataSetIndex());
    return set == null ? null : set.getEntryForXValue(highlight.getX());
  }

  public void setValueFormatter(ValueFormatter formatter) {
    for (T set : mDataSets) {
      set.setValueFormatter(formatter);
    }
  }

  public void setValueTextColor(int color) {
    for (T set : mDataSets) {
      set.setValueTextColor(color);
    }
  }

  public void setValueTextSize(float size) {
    for (T set : mDataSets) {
      set.setValueTextSize(size);
    }
  }

  public void setDrawValues(boolean enabled) {
    for (T set : mDataSets) {
      set.setDrawValues(enabled);
    }
  }

  protected static <S> List<S> listOf(S[] sets) {
    List<S> list = new ArrayList<>();
    for (S set : sets) {
      list.add(set);
    }
    return list;
  }
}
