// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import java.util.ArrayList;
import java.util.List;

/**
 * Bars with an x axis and a y axis on each side. Where fewer x values are visible than the axis
 * holds, a horizontal drag moves the view. Zooming is not supported.
 */
public class BarChart extends Chart<BarData> {
  protected XAxis mXAxis;
  protected YAxis mAxisLeft;
  protected YAxis mAxisRight;
  private Paint mAxisPaint;
  private Paint mLinePaint;
  private boolean mDrawBarShadow = false;
  private boolean mFitBars = false;
  private boolean mPinchZoomEnabled = false;
  private boolean mDoubleTapToZoomEnabled = true;
  private boolean mScaleEnabled = true;
  private boolean mDrawGridBackground = false;
  private float mVisibleXRangeMaximum = Float.MAX_VALUE;
  private float mViewMinX = Float.NaN;

  public BarChart(Context context) {
    super(context);
  }

  public BarChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BarChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void init() {
    super.init();
    mXAxis = new XAxis();
    mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mLinePaint.setStyle(Paint.Style.STROKE);
  }

  public XAxis getXAxis() {
    return mXAxis;
  }

  public YAxis getAxisLeft() {
    return mAxisLeft;
  }

  public YAxis getAxisRight() {
    return mAxisRight;
  }

  public void setDrawBarShadow(boolean enabled) {
    mDrawBarShadow = enabled;
  }

  public boolean isDrawBarShadowEnabled() {
    return mDrawBarShadow;
  }

  /** Widens the x axis by half a bar at both ends, so the outer bars show whole. */
  public void setFitBars(boolean enabled) {
    mFitBars = enabled;
  }

  /**
   * These three zoom flags are only stored here, so pinch, double-tap and scale zooming never
   * happen, unlike MPAndroidChart, where they switch those gestures.
   */
  public void setPinchZoom(boolean enabled) {
    mPinchZoomEnabled = enabled;
  }

  public void setDoubleTapToZoomEnabled(boolean enabled) {
    mDoubleTapToZoomEnabled = enabled;
  }

  public void setScaleEnabled(boolean enabled) {
    mScaleEnabled = enabled;
  }

  public void setDrawGridBackground(boolean enabled) {
    mDrawGridBackground = enabled;
  }

  /** The widest x range shown at once; the rest is reached by dragging. */
  public void setVisibleXRangeMaximum(float maxXRange) {
    mVisibleXRangeMaximum = maxXRange;
    invalidate();
  }

  /** Moves the view so that its left edge is at the given x. */
  public void moveViewToX(float xValue) {
    mViewMinX = xValue;
    invalidate();
  }

  @Override
  protected void calcMinMax() {
    if (mData.getEntryCount() == 0) {
      mXAxis.calculate(0f, 0f);
      mAxisLeft.calculate(0f, 0f);
      mAxisRight.calculate(0f, 0f);
      return;
    }
    float half = mFitBars ? mData.getBarWidth() / 2f : 0f;
    mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
    mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
    mAxisRight.calculate(mData.getYMin(), mData.getYMax());
  }

  private float visibleRange() {
    float range = mXAxis.getAxisRange();
    return mVisibleXRangeMaximum > 0f ? Math.min(range, mVisibleXRangeMaximum) : range;
  }

  private float viewMinX() {
    float min = mXAxis.getAxisMinimum();
    float max = mXAxis.getAxisMaximum() - visibleRange();
    return Float.isNaN(mViewMinX) ? min : Math.max(min, Math.min(max, mViewMinX));
  }

  public float xToPixel(float x) {
    return mViewPortHandler.contentLeft()
        + (x - viewMinX()) / visibleRange() * mViewPortHandler.contentWidth();
  }

  public float yToPixel(float y) {
    return mViewPortHandler.contentBottom() - (y - mAxisLeft.getAxisMinimum())
        / mAxisLeft.getAxisRange() * mViewPortHandler.contentHeight();
  }

  @Override
  protected boolean onDrag(float distanceX) {
    if (visibleRange() >= mXAxis.getAxisRange()) {
      return false;
    }
    mViewMinX = viewMinX() + distanceX / mViewPortHandler.contentWidth() * visibleRange();
    getParent().requestDisallowInterceptTouchEvent(true);
    invalidate();
    return true;
  }

  /** Label values from min to max: "round" steps, at least the granularity apart. */
  private static void computeAxisValues(AxisBase axis, float min, float max) {
    int labelCount = axis.getLabelCount();
    double range = Math.abs(max - min);
    List<Float> values = new ArrayList<>();
    if (range > 0 && !Double.isInfinite(range)) {
      if (axis.isForceLabelsEnabled()) {
        double interval = range / (labelCount - 1);
        for (int i = 0; i < labelCount; i++) {
          values.add((float) (min + i * interval));
        }
      } else {
        double interval = roundToNextSignificant(range / labelCount);
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
          interval = axis.getGranularity();
        }
        double magnitude = roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        if ((int) (interval / magnitude) > 5) {
          interval = Math.floor(10 * magnitude);
        }
        double first = Math.ceil(min / interval) * interval;
        double last = Math.nextUp(Math.floor(max / interval) * interval);
        for (double v = first; v <= last && values.size() < 100; v += interval) {
          values.add(v == 0.0 ? 0f : (float) v);
        }
      }
    }
    axis.mEntries = new float[values.size()];
    for (int i = 0; i < values.size(); i++) {
      axis.mEntries[i] = values.get(i);
    }
  }

  private static double roundToNextSignificant(double number) {
    if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
      return 0;
    }
    float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
    int pw = 1 - (int) d;
    float magnitude = (float) Math.pow(10, pw);
    long shifted = Math.round(number * magnitude);
    return shifted / magnitude;
  }

  private float maxLabelWidth(YAxis axis) {
    mAxisPaint.setTextSize(axis.getTextSize());
    float width = 0f;
    for (int i = 0; i < axis.mEntries.length; i++) {
      width = Math.max(width, Utils.calcTextWidth(mAxisPaint, axis.getFormattedLabel(i)));
    }
    return width;
  }

  private boolean drawsLabelsOutside(YAxis axis) {
    return axis.isEnabled() && axis.isDrawLabelsEnabled()
        && axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
  }

  @Override
  protected void calculateOffsets() {
    calcMinMax();
    computeAxisValues(mAxisLeft, mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
    computeAxisValues(mAxisRight, mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());
    computeAxisValues(mXAxis, viewMinX(), viewMinX() + visibleRange());
    float left = mExtraLeftOffset;
    float top = mExtraTopOffset;
    float right = mExtraRightOffset;
    float bottom = mExtraBottomOffset + computeLegend();
    if (drawsLabelsOutside(mAxisLeft)) {
      left += maxLabelWidth(mAxisLeft) + mAxisLeft.getXOffset() * 2f;
    }
    if (drawsLabelsOutside(mAxisRight)) {
      right += maxLabelWidth(mAxisRight) + mAxisRight.getXOffset() * 2f;
    }
    if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
      mAxisPaint.setTextSize(mXAxis.getTextSize());
      float height = Utils.calcTextHeight(mAxisPaint, "Q") + mXAxis.getYOffset();
      if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
        bottom += height;
      } else {
        top += height;
      }
    }
    float minOffset = Utils.convertDpToPixel(15f);
    mViewPortHandler.restrainViewPort(Math.max(minOffset, left), Math.max(minOffset, top),
        Math.max(minOffset, right), Math.max(minOffset, bottom));
  }

  @Override
  protected void drawChart(Canvas canvas) {
    if (mDrawGridBackground) {
      mAxisPaint.setColor(Color.rgb(240, 240, 240));
      canvas.drawRect(mViewPortHandler.getContentRect(), mAxisPaint);
    }
    drawGridAndAxisLines(canvas);
    mRenderer.drawData(canvas);
    if (mHighlight != null) {
      mRenderer.drawHighlighted(canvas, new Highlight[] {mHighlight});
    }
    mRenderer.drawExtras(canvas);
    drawXLabels(canvas);
    drawYLabels(canvas, mAxisLeft);
    drawYLabels(canvas, mAxisRight);
    mRenderer.drawValues(canvas);
  }

  private void drawGridAndAxisLines(Canvas canvas) {
    float l = mViewPortHandler.contentLeft();
    float r = mViewPortHandler.contentRight();
    float t = mViewPortHandler.contentTop();
    float b = mViewPortHandler.contentBottom();
    if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
      mLinePaint.setColor(mXAxis.getGridColor());
      for (float v : mXAxis.mEntries) {
        float x = xToPixel(v);
        canvas.drawLine(x, t, x, b, mLinePaint);
      }
    }
    if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
      mLinePaint.setColor(mAxisLeft.getGridColor());
      for (float v : mAxisLeft.mEntries) {
        float y = yToPixel(v);
        canvas.drawLine(l, y, r, y, mLinePaint);
      }
    }
    if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
      mLinePaint.setColor(mXAxis.getAxisLineColor());
      float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? b : t;
      canvas.drawLine(l, y, r, y, mLinePaint);
    }
    for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
      if (axis.isEnabled() && axis.isDrawAxisLineEnabled()) {
        mLinePaint.setColor(axis.getAxisLineColor());
        float x = axis == mAxisLeft ? l : r;
        canvas.drawLine(x, t, x, b, mLinePaint);
      }
    }
  }

  private void drawXLabels(Canvas canvas) {
    if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
      return;
    }
    mAxisPaint.setTextSize(mXAxis.getTextSize());
    mAxisPaint.setColor(mXAxis.getTextColor());
    mAxisPaint.setTextAlign(Paint.Align.CENTER);
    float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
        ? mViewPortHandler.contentBottom() + mXAxis.getYOffset() + Utils.calcTextHeight(mAxisPaint, "Q")
        : mViewPortHandler.contentTop() - mXAxis.getYOffset();
    for (int i = 0; i < mXAxis.mEntries.length; i++) {
      canvas.drawText(mXAxis.getFormattedLabel(i), xToPixel(mXAxis.mEntries[i]), y, mAxisPaint);
    }
  }

  private void drawYLabels(Canvas canvas, YAxis axis) {
    if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
      return;
    }
    mAxisPaint.setTextSize(axis.getTextSize());
    mAxisPaint.setColor(axis.getTextColor());
    boolean outside = axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
    float x;
    if (left) {
      x = mViewPortHandler.contentLeft() + (outside ? -axis.getXOffset() : axis.getXOffset());
      mAxisPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
    } else {
      x = mViewPortHandler.contentRight() + (outside ? axis.getXOffset() : -axis.getXOffset());
      mAxisPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
    }
    float half = Utils.calcTextHeight(mAxisPaint, "A") / 2f;
    for (int i = 0; i < axis.mEntries.length; i++) {
      canvas.drawText(axis.getFormattedLabel(i), x, yToPixel(axis.mEntries[i]) + half, mAxisPaint);
    }
  }

  /** The entry whose x is closest to the tapped x, over all data sets. */
  @Override
  protected Highlight getHighlightByTouchPoint(float x, float y) {
    float xValue = viewMinX() + (x - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth() * visibleRange();
    Highlight closest = null;
    float distance = Float.MAX_VALUE;
    for (int i = 0; i < mData.getDataSetCount(); i++) {
      BarDataSet set = mData.getDataSetByIndex(i);
      BarEntry e = set.getEntryForXValue(xValue);
      if (e != null && Math.abs(e.getX() - xValue) < distance) {
        distance = Math.abs(e.getX() - xValue);
        closest = new Highlight(e.getX(), e.getY(), i);
      }
    }
    return closest;
  }

  @Override
  protected float[] getMarkerPosition(Highlight highlight, Entry entry) {
    return new float[] {xToPixel(entry.getX()), yToPixel(entry.getY())};
  }
}
