// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws bars from zero to each value, a selected bar's overlay, and the values above the bars. */
public class BarChartRenderer extends DataRenderer {
  protected BarChart mChart;

  public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
    super(animator, viewPortHandler);
    mChart = chart;
  }

  private RectF barRect(BarEntry e, float barWidth) {
    float y = e.getY() * mAnimator.getPhaseY();
    return new RectF(mChart.xToPixel(e.getX() - barWidth / 2f), mChart.yToPixel(Math.max(y, 0f)),
        mChart.xToPixel(e.getX() + barWidth / 2f), mChart.yToPixel(Math.min(y, 0f)));
  }

  @Override
  public void drawData(Canvas c) {
    BarData data = mChart.getData();
    c.save();
    c.clipRect(mViewPortHandler.getContentRect());
    for (BarDataSet set : data.getDataSets()) {
      for (int i = 0; i < set.getEntryCount(); i++) {
        RectF bar = barRect(set.getEntryForIndex(i), data.getBarWidth());
        if (mChart.isDrawBarShadowEnabled()) {
          // A fixed grey; the library takes the shadow colour from the data set, whose default is
          // this grey.
          mRenderPaint.setColor(Color.rgb(215, 215, 215));
          c.drawRect(bar.left, mViewPortHandler.contentTop(), bar.right,
              mViewPortHandler.contentBottom(), mRenderPaint);
        }
        mRenderPaint.setColor(set.getColor(i));
        c.drawRect(bar, mRenderPaint);
      }
    }
    c.restore();
  }

  @Override
  public void drawValues(Canvas c) {
    BarData data = mChart.getData();
    float offset = Utils.convertDpToPixel(4.5f);
    for (BarDataSet set : data.getDataSets()) {
      if (!set.isDrawValuesEnabled()) {
        continue;
      }
      applyValueTextStyle(set);
      float textHeight = Utils.calcTextHeight(mValuePaint, "8");
      ValueFormatter formatter = set.getValueFormatter();
      for (int i = 0; i < set.getEntryCount(); i++) {
        BarEntry e = set.getEntryForIndex(i);
        float x = mChart.xToPixel(e.getX());
        if (x < mViewPortHandler.contentLeft() || x > mViewPortHandler.contentRight()) {
          continue;
        }
        float y = mChart.yToPixel(e.getY() * mAnimator.getPhaseY());
        // Always above positive bars and below negative ones; the library also flips this when
        // drawing values above bars is off or the y axis is inverted.
        y = e.getY() >= 0 ? y - offset : y + offset + textHeight;
        drawValue(c, formatter.getBarLabel(e), x, y, set.getValueTextColor(i));
      }
    }
  }

  @Override
  public void drawExtras(Canvas c) {}

  @Override
  public void drawHighlighted(Canvas c, Highlight[] indices) {
    BarData data = mChart.getData();
    c.save();
    c.clipRect(mViewPortHandler.getContentRect());
    for (Highlight h : indices) {
      BarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
      BarEntry e = set == null ? null : set.getEntryForXValue(h.getX());
      if (e == null) {
        continue;
      }
      mHighlightPaint.setColor(set.getHighLightColor());
      mHighlightPaint.setAlpha(set.getHighLightAlpha());
      c.drawRect(barRect(e, data.getBarWidth()), mHighlightPaint);
    }
    c.restore();
  }
}
