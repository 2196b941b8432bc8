// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/** A pie (a ring, with the hole) starting at the top and running clockwise. */
public class PieChart extends Chart<PieData> {
  private final RectF mCircleBox = new RectF();
  private float[] mDrawAngles = new float[0];
  private float[] mAbsoluteAngles = new float[0];
  /**
   * These flags and the two radius percentages keep their defaults here, because this stub has no
   * setters for them. The library's PieChart lets callers change them through setDrawEntryLabels,
   * setDrawHoleEnabled, setDrawSlicesUnderHole, setDrawRoundedSlices, setHoleRadius and
   * setTransparentCircleRadius.
   */
  private boolean mDrawEntryLabels = true;
  private boolean mDrawHole = true;
  private boolean mDrawSlicesUnderHole = false;
  private boolean mUsePercentValues = false;
  private boolean mDrawRoundedSlices = false;
  private float mHoleRadiusPercent = 50f;
  private float mTransparentCircleRadiusPercent = 55f;
  private float mRotationAngle = 270f;
  private boolean mRotationEnabled = true;

  public PieChart(Context context) {
    super(context);
  }

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PieChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void init() {
    super.init();
    mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
  }

  @Override
  protected void calcMinMax() {
    int count = mData.getEntryCount();
    if (mDrawAngles.length != count) {
      mDrawAngles = new float[count];
      mAbsoluteAngles = new float[count];
    }
    float yValueSum = mData.getYValueSum();
    int j = 0;
    for (PieDataSet set : mData.getDataSets()) {
      for (int k = 0; k < set.getEntryCount(); k++, j++) {
        mDrawAngles[j] = yValueSum == 0f ? 0f : Math.abs(set.getEntryForIndex(k).getY()) / yValueSum * 360f;
        mAbsoluteAngles[j] = (j == 0 ? 0f : mAbsoluteAngles[j - 1]) + mDrawAngles[j];
      }
    }
  }

  @Override
  protected void calculateOffsets() {
    calcMinMax();
    float legend = computeLegend();
    mViewPortHandler.restrainViewPort(mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset,
        legend + mExtraBottomOffset);
    float radius = mViewPortHandler.getSmallestContentExtension() / 2f;
    RectF content = mViewPortHandler.getContentRect();
    float shift = mData.getDataSet().getSelectionShift();
    mCircleBox.set(content.centerX() - radius + shift, content.centerY() - radius + shift,
        content.centerX() + radius - shift, content.centerY() + radius - shift);
  }

  @Override
  protected void drawChart(Canvas canvas) {
    mRenderer.drawData(canvas);
    if (mHighlight != null) {
      mRenderer.drawHighlighted(canvas, new Highlight[] {mHighlight});
    }
    mRenderer.drawExtras(canvas);
    mRenderer.drawValues(canvas);
  }

  /** The slice under the point, or null outside the pie. */
  @Override
  protected Highlight getHighlightByTouchPoint(float x, float y) {
    MPPointF center = getCenterCircleBox();
    float dx = x - center.x;
    float dy = y - center.y;
    if (Math.sqrt(dx * dx + dy * dy) > getRadius()) {
      return null;
    }
    float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
    angle = ((angle - mRotationAngle) % 360f + 360f) % 360f;
    for (int i = 0; i < mAbsoluteAngles.length; i++) {
      if (mAbsoluteAngles[i] > angle) {
        return new Highlight(i, mData.getDataSet().getEntryForIndex(i).getY(), 0);
      }
    }
    return null;
  }

  /** The middle of the selected slice's ring. */
  @Override
  protected float[] getMarkerPosition(Highlight highlight, Entry entry) {
    MPPointF center = getCenterCircleBox();
    float r = getRadius();
    float off = mDrawHole ? (r - r / 100f * mHoleRadiusPercent) / 2f : r / 10f * 3.6f;
    r -= off;
    int i = (int) highlight.getX();
    float angle = (mRotationAngle + mAbsoluteAngles[i] - mDrawAngles[i] / 2f) * mAnimator.getPhaseY();
    return new float[] {
        (float) (r * Math.cos(angle * Utils.FDEG2RAD)) + center.x,
        (float) (r * Math.sin(angle * Utils.FDEG2RAD)) + center.y};
  }

  public RectF getCircleBox() {
    return mCircleBox;
  }

  public MPPointF getCenterCircleBox() {
    return MPPointF.getInstance(mCircleBox.centerX(), mCircleBox.centerY());
  }

  public float getRadius() {
    return mCircleBox.width() / 2f;
  }

  public float getRotationAngle() {
    return mRotationAngle;
  }

  public float[] getDrawAngles() {
    return mDrawAngles;
  }

  public float[] getAbsoluteAngles() {
    return mAbsoluteAngles;
  }

  /** In percent of the radius. */
  public float getHoleRadius() {
    return mHoleRadiusPercent;
  }

  public float getTransparentCircleRadius() {
    return mTransparentCircleRadiusPercent;
  }

  public boolean isDrawHoleEnabled() {
    return mDrawHole;
  }

  public boolean isDrawSlicesUnderHoleEnabled() {
    return mDrawSlicesUnderHole;
  }

  public boolean isDrawRoundedSlicesEnabled() {
    return mDrawRoundedSlices;
  }

  public boolean isDrawEntryLabelsEnabled() {
    return mDrawEntryLabels;
  }

  /** Shows each value as its share of the total, in percent. */
  public void setUsePercentValues(boolean enabled) {
    mUsePercentValues = enabled;
  }

  public boolean isUsePercentValuesEnabled() {
    return mUsePercentValues;
  }

  /** The alpha of the see-through ring around the hole; 0 hides it. */
  public void setTransparentCircleAlpha(int alpha) {
    ((PieChartRenderer) mRenderer).getPaintTransparentCircle().setAlpha(alpha);
  }

  public int getTransparentCircleAlpha() {
    return ((PieChartRenderer) mRenderer).getPaintTransparentCircle().getAlpha();
  }

  public void setRotationEnabled(boolean enabled) {
    mRotationEnabled = enabled;
  }

  public boolean isRotationEnabled() {
    return mRotationEnabled;
  }
}
