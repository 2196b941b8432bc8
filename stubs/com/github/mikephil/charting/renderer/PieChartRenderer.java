// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the slices, the hole, a selected slice moved out, and the value texts in the slices. */
public class PieChartRenderer extends DataRenderer {
  protected PieChart mChart;
  protected Paint mHolePaint;
  protected Paint mTransparentCirclePaint;
  protected Paint mValueLinePaint;
  protected Paint mEntryLabelsPaint;

  public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
    super(animator, viewPortHandler);
    mChart = chart;
    mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mHolePaint.setColor(Color.WHITE);
    mHolePaint.setStyle(Paint.Style.FILL);
    mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTransparentCirclePaint.setColor(Color.WHITE);
    mTransparentCirclePaint.setStyle(Paint.Style.FILL);
    mTransparentCirclePaint.setAlpha(105);
    mValuePaint.setTextSize(Utils.convertDpToPixel(13f));
    mValuePaint.setColor(Color.WHITE);
    mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mEntryLabelsPaint.setColor(Color.WHITE);
    mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
    mEntryLabelsPaint.setTextSize(Utils.convertDpToPixel(13f));
    mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mValueLinePaint.setStyle(Paint.Style.STROKE);
  }

  public Paint getPaintTransparentCircle() {
    return mTransparentCirclePaint;
  }

  /** The gap between slices, or none where the smallest slice is narrower than the gap. */
  protected float getSliceSpace(PieDataSet dataSet) {
    if (!dataSet.isAutomaticallyDisableSliceSpacingEnabled()) {
      return dataSet.getSliceSpace();
    }
    float spaceSizeRatio = dataSet.getSliceSpace() / mViewPortHandler.getSmallestContentExtension();
    float minValueRatio = dataSet.getYMin() / mChart.getData().getYValueSum() * 2f;
    return spaceSizeRatio > minValueRatio ? 0f : dataSet.getSliceSpace();
  }

  private float innerRadius() {
    boolean underHole = mChart.isDrawHoleEnabled() && !mChart.isDrawSlicesUnderHoleEnabled();
    return underHole ? mChart.getRadius() * mChart.getHoleRadius() / 100f : 0f;
  }

  @Override
  public void drawData(Canvas c) {
    // Slices go straight onto the given canvas; the library paints them into an off-screen bitmap
    // that drawExtras then copies in.
    PieData data = mChart.getData();
    MPPointF center = mChart.getCenterCircleBox();
    float radius = mChart.getRadius();
    float[] drawAngles = mChart.getDrawAngles();
    float phaseX = mAnimator.getPhaseX();
    float phaseY = mAnimator.getPhaseY();
    int j = 0;
    float angle = 0f;
    for (PieDataSet set : data.getDataSets()) {
      int visible = 0;
      for (int k = 0; k < set.getEntryCount(); k++) {
        if (Math.abs(set.getEntryForIndex(k).getY()) > 0f) {
          visible++;
        }
      }
      float sliceSpace = visible <= 1 ? 0f : getSliceSpace(set);
      for (int k = 0; k < set.getEntryCount(); k++, j++) {
        float sliceAngle = drawAngles[j];
        if (Math.abs(set.getEntryForIndex(k).getY()) > 0f) {
          mRenderPaint.setColor(set.getColor(k));
          drawSlice(c, center, radius, innerRadius(), mChart.getRotationAngle() + angle * phaseY,
              sliceAngle * phaseY, sliceSpace, mRenderPaint);
        }
        angle += sliceAngle * phaseX;
      }
    }
  }

  /** A ring sector (a plain sector without inner radius), narrowed by half the gap on each side. */
  private void drawSlice(Canvas c, MPPointF center, float outer, float inner, float start,
      float sweep, float space, Paint paint) {
    Path path = new Path();
    path.setFillType(Path.FillType.EVEN_ODD);
    if (sweep >= 360f) {
      path.addCircle(center.x, center.y, outer, Path.Direction.CW);
      if (inner > 0f) {
        path.addCircle(center.x, center.y, inner, Path.Direction.CCW);
      }
      c.drawPath(path, paint);
      return;
    }
    float outerGap = space / (Utils.FDEG2RAD * outer);
    float outerSweep = Math.max(0f, sweep - outerGap);
    RectF outerRect = new RectF(center.x - outer, center.y - outer, center.x + outer, center.y + outer);
    path.arcTo(outerRect, start + (sweep - outerSweep) / 2f, outerSweep, true);
    if (inner > 0f) {
      float innerSweep = Math.max(0f, sweep - space / (Utils.FDEG2RAD * inner));
      float innerStart = start + (sweep - innerSweep) / 2f;
      RectF innerRect = new RectF(center.x - inner, center.y - inner, center.x + inner, center.y + inner);
      path.arcTo(innerRect, innerStart + innerSweep, -innerSweep);
    } else {
      path.lineTo(center.x, center.y);
    }
    path.close();
    c.drawPath(path, paint);
  }

  @Override
  public void drawExtras(Canvas c) {
    // Only the hole and its ring; the library also draws the centre text and the slice bitmap
    // here.
    drawHole(c);
  }

  /** The hole, then a see-through ring around it. */
  protected void drawHole(Canvas c) {
    if (!mChart.isDrawHoleEnabled()) {
      return;
    }
    float radius = mChart.getRadius();
    float holeRadius = radius * mChart.getHoleRadius() / 100f;
    MPPointF center = mChart.getCenterCircleBox();
    if (Color.alpha(mHolePaint.getColor()) > 0) {
      c.drawCircle(center.x, center.y, holeRadius, mHolePaint);
    }
    float ringRadius = radius * mChart.getTransparentCircleRadius() / 100f;
    // The ring keeps its set alpha throughout; the library scales that alpha by both animation
    // phases while the chart animates.
    if (mTransparentCirclePaint.getAlpha() > 0 && ringRadius > holeRadius) {
      Path path = new Path();
      path.setFillType(Path.FillType.EVEN_ODD);
      path.addCircle(center.x, center.y, ringRadius, Path.Direction.CW);
      path.addCircle(center.x, center.y, holeRadius, Path.Direction.CCW);
      c.drawPath(path, mTransparentCirclePaint);
    }
  }

  @Override
  public void drawHighlighted(Canvas c, Highlight[] indices) {
    PieData data = mChart.getData();
    float[] drawAngles = mChart.getDrawAngles();
    float[] absoluteAngles = mChart.getAbsoluteAngles();
    for (Highlight h : indices) {
      int index = (int) h.getX();
      PieDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
      if (set == null || index < 0 || index >= drawAngles.length) {
        continue;
      }
      float angle = index == 0 ? 0f : absoluteAngles[index - 1] * mAnimator.getPhaseX();
      mRenderPaint.setColor(set.getColor(index));
      drawSlice(c, mChart.getCenterCircleBox(), mChart.getRadius() + set.getSelectionShift(),
          innerRadius(), mChart.getRotationAngle() + angle * mAnimator.getPhaseY(),
          drawAngles[index] * mAnimator.getPhaseY(), getSliceSpace(set), mRenderPaint);
    }
  }

  /** Values and entry labels in the middle of each slice's ring. */
  @Override
  public void drawValues(Canvas c) {
    PieData data = mChart.getData();
    MPPointF center = mChart.getCenterCircleBox();
    float radius = mChart.getRadius();
    float[] drawAngles = mChart.getDrawAngles();
    float[] absoluteAngles = mChart.getAbsoluteAngles();
    // Every text sits on this inner ring: the data set's outside-slice value positions and
    // value-line settings are never read, where the library would draw such values outside the pie
    // with a two-part line.
    float labelRadius = radius - (mChart.isDrawHoleEnabled()
        ? (radius - radius * mChart.getHoleRadius() / 100f) / 2f : radius / 10f * 3.6f);
    float yValueSum = data.getYValueSum();
    boolean drawLabels = mChart.isDrawEntryLabelsEnabled();
    int j = 0;
    for (PieDataSet set : data.getDataSets()) {
      boolean drawValues = set.isDrawValuesEnabled();
      applyValueTextStyle(set);
      mValuePaint.setTextAlign(Paint.Align.CENTER);
      float lineHeight = Utils.calcTextHeight(mValuePaint, "Q") + Utils.convertDpToPixel(4f);
      ValueFormatter formatter = set.getValueFormatter();
      for (int k = 0; k < set.getEntryCount(); k++, j++) {
        PieEntry entry = set.getEntryForIndex(k);
        float angle = j == 0 ? 0f : absoluteAngles[j - 1] * mAnimator.getPhaseX();
        float middle = (mChart.getRotationAngle() + (angle + drawAngles[j] / 2f) * mAnimator.getPhaseY())
            * Utils.FDEG2RAD;
        float x = (float) (labelRadius * Math.cos(middle)) + center.x;
        float y = (float) (labelRadius * Math.sin(middle)) + center.y;
        float value = mChart.isUsePercentValuesEnabled() ? entry.getY() / yValueSum * 100f : entry.getY();
        String text = formatter.getPieLabel(value, entry);
        boolean label = drawLabels && entry.getLabel() != null;
        if (drawValues && label) {
          drawValue(c, text, x, y, set.getValueTextColor(k));
          drawEntryLabel(c, entry.getLabel(), x, y + lineHeight);
        } else if (drawValues) {
          drawValue(c, text, x, y + lineHeight / 2f, set.getValueTextColor(k));
        } else if (label) {
          drawEntryLabel(c, entry.getLabel(), x, y + lineHeight / 2f);
        }
      }
    }
  }

  protected void drawEntryLabel(Canvas c, String label, float x, float y) {
    c.drawText(label, x, y, mEntryLabelsPaint);
  }
}
