// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import java.util.ArrayList;

/** A pie has one data set; a highlight's x is the index of its slice. */
public class PieData extends ChartData<PieDataSet> {
  public PieData(PieDataSet dataSet) {
    super(new ArrayList<PieDataSet>());
    mDataSets.add(dataSet);
    notifyDataChanged();
  }

  public PieDataSet getDataSet() {
    return mDataSets.get(0);
  }

  /** The sum of the absolute values of all slices. */
  public float getYValueSum() {
    float sum = 0f;
    PieDataSet set = getDataSet();
    for (int i = 0; i < set.getEntryCount(); i++) {
      sum += Math.abs(set.getEntryForIndex(i).getY());
    }
    return sum;
  }

  @Override
  public Entry getEntryForHighlight(Highlight highlight) {
    int index = (int) highlight.getX();
    PieDataSet set = getDataSet();
    return index < 0 || index >= set.getEntryCount() ? null : set.getEntryForIndex(index);
  }
}
