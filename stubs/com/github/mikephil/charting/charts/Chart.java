// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart view: its data, legend, description and marker. A tap selects the value under it (a
 * second tap on it clears the selection) and tells the listener.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
  protected T mData;
  protected Description mDescription;
  protected Legend mLegend;
  protected ChartAnimator mAnimator;
  protected ViewPortHandler mViewPortHandler;
  protected DataRenderer mRenderer;
  protected IMarker mMarker;
  protected Highlight mHighlight;
  protected OnChartValueSelectedListener mSelectionListener;
  protected boolean mTouchEnabled = true;
  protected float mExtraLeftOffset;
  protected float mExtraTopOffset;
  protected float mExtraRightOffset;
  protected float mExtraBottomOffset;
  private String mNoDataText = "No chart data available.";
  private Paint mInfoPaint;
  private Paint mDescPaint;
  private Paint mLegendLabelPaint;
  private Paint mLegendFormPaint;
  private GestureDetector mGestureDetector;
  private final List<String> mLegendLabels = new ArrayList<>();
  private final List<Integer> mLegendColors = new ArrayList<>();
  private final List<Integer> mLegendLineStarts = new ArrayList<>();

  public Chart(Context context) {
    super(context);
    init();
  }

  public Chart(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public Chart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /** Subclasses make their renderer and components here, after calling super. */
  protected void init() {
    Utils.init(getContext());
    setWillNotDraw(false);
    mAnimator = new ChartAnimator();
    mViewPortHandler = new ViewPortHandler();
    mDescription = new Description();
    mLegend = new Legend();
    mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mInfoPaint.setColor(Color.rgb(247, 189, 51));
    mInfoPaint.setTextAlign(Paint.Align.CENTER);
    mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mDescPaint.setTextAlign(Paint.Align.RIGHT);
    mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mLegendFormPaint.setStyle(Paint.Style.FILL);
    mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
        highlightValue(h == null || h.equalTo(mHighlight) ? null : h, true);
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return onDrag(distanceX);
      }
    });
  }

  /** Works out the data ranges again; called when data is set. */
  protected abstract void calcMinMax();

  /** Sets the content rectangle for the current size, legend and extra offsets. */
  protected abstract void calculateOffsets();

  /** Draws the data, the selection and the value texts. */
  protected abstract void drawChart(Canvas canvas);

  protected abstract Highlight getHighlightByTouchPoint(float x, float y);

  /** Where the marker of the selected entry is drawn. */
  protected abstract float[] getMarkerPosition(Highlight highlight, Entry entry);

  /** Moves the view by a drag of distanceX pixels; returns whether it moved. */
  protected boolean onDrag(float distanceX) {
    return false;
  }

  public void setData(T data) {
    mData = data;
    mHighlight = null;
    if (data != null) {
      notifyDataSetChanged();
    }
    invalidate();
  }

  public T getData() {
    return mData;
  }

  public void notifyDataSetChanged() {
    calcMinMax();
  }

  /** Removes the data; the chart shows the no-data text. */
  public void clear() {
    mData = null;
    mHighlight = null;
    invalidate();
  }

  /** Selects the value the highlight points at (null clears), telling the listener if asked. */
  public void highlightValue(Highlight highlight, boolean callListener) {
    Entry e = highlight == null || mData == null ? null : mData.getEntryForHighlight(highlight);
    mHighlight = e == null ? null : highlight;
    if (callListener && mSelectionListener != null) {
      if (mHighlight == null) {
        mSelectionListener.onNothingSelected();
      } else {
        mSelectionListener.onValueSelected(e, mHighlight);
      }
    }
    invalidate();
  }

  public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    mSelectionListener = listener;
  }

  public void setTouchEnabled(boolean enabled) {
    mTouchEnabled = enabled;
  }

  public void setNoDataText(String text) {
    mNoDataText = text;
  }

  public void setNoDataTextColor(int color) {
    mInfoPaint.setColor(color);
  }

  public Description getDescription() {
    return mDescription;
  }

  public Legend getLegend() {
    return mLegend;
  }

  public ChartAnimator getAnimator() {
    return mAnimator;
  }

  public ViewPortHandler getViewPortHandler() {
    return mViewPortHandler;
  }

  public DataRenderer getRenderer() {
    return mRenderer;
  }

  public void setRenderer(DataRenderer renderer) {
    mRenderer = renderer;
  }

  public IMarker getMarker() {
    return mMarker;
  }

  public void setMarker(IMarker marker) {
    mMarker = marker;
  }

  /** Room, in dp, kept free around the chart. */
  public void setExtraOffsets(float left, float top, float right, float bottom) {
    mExtraLeftOffset = Utils.convertDpToPixel(left);
    mExtraTopOffset = Utils.convertDpToPixel(top);
    mExtraRightOffset = Utils.convertDpToPixel(right);
    mExtraBottomOffset = Utils.convertDpToPixel(bottom);
  }

  public void setExtraBottomOffset(float offset) {
    mExtraBottomOffset = Utils.convertDpToPixel(offset);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!mTouchEnabled || mData == null) {
      return false;
    }
    mGestureDetector.onTouchEvent(event);
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int size = (int) Utils.convertDpToPixel(50f);
    setMeasuredDimension(
        Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
        Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    mViewPortHandler.setChartDimens(w, h);
    super.onSizeChanged(w, h, oldw, oldh);
  }

  /**
   * Child views get no layout here, while MPAndroidChart lays each child over the whole chart.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {}

  @Override
  protected void onDraw(Canvas canvas) {
    if (mData == null) {
      if (!TextUtils.isEmpty(mNoDataText)) {
        canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
      }
      return;
    }
    // This stub recomputes the axis ranges, labels and offsets on every draw, while MPAndroidChart
    // computes them in notifyDataSetChanged and on size changes.
    calculateOffsets();
    drawChart(canvas);
    drawLegend(canvas);
    drawDescription(canvas);
    drawMarker(canvas);
  }

  private void drawDescription(Canvas canvas) {
    if (!mDescription.isEnabled() || TextUtils.isEmpty(mDescription.getText())) {
      return;
    }
    mDescPaint.setTextSize(mDescription.getTextSize());
    mDescPaint.setColor(mDescription.getTextColor());
    canvas.drawText(mDescription.getText(), mViewPortHandler.contentRight() - mDescription.getXOffset(),
        mViewPortHandler.contentBottom() - mDescription.getYOffset(), mDescPaint);
  }

  private void drawMarker(Canvas canvas) {
    if (mMarker == null || mHighlight == null) {
      return;
    }
    Entry e = mData.getEntryForHighlight(mHighlight);
    if (e == null) {
      return;
    }
    float[] pos = getMarkerPosition(mHighlight, e);
    if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
      return;
    }
    mMarker.refreshContent(e, mHighlight);
    mMarker.draw(canvas, pos[0], pos[1]);
  }

  private float legendLineHeight() {
    Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
    return Math.max(fm.descent - fm.ascent, mLegend.getFormSize());
  }

  private float legendEntryWidth(int i) {
    return mLegend.getFormSize() + mLegend.getFormToTextSpace()
        + Utils.calcTextWidth(mLegendLabelPaint, mLegendLabels.get(i));
  }

  /**
   * Collects the legend (a pie names each slice, other charts each data set) and breaks it into
   * lines; returns the height the chart keeps free for it at the bottom.
   */
  protected float computeLegend() {
    mLegendLabels.clear();
    mLegendColors.clear();
    mLegendLineStarts.clear();
    if (mData == null || !mLegend.isEnabled()) {
      return 0f;
    }
    // A data set with several colors gets one square in its first color here, while MPAndroidChart
    // draws a form for each color.
    for (DataSet<?> set : mData.getDataSets()) {
      if (mData instanceof PieData) {
        PieDataSet pieSet = (PieDataSet) set;
        for (int i = 0; i < pieSet.getEntryCount(); i++) {
          if (!TextUtils.isEmpty(pieSet.getEntryForIndex(i).getLabel())) {
            mLegendLabels.add(pieSet.getEntryForIndex(i).getLabel());
            mLegendColors.add(pieSet.getColor(i));
          }
        }
      } else if (!TextUtils.isEmpty(set.getLabel())) {
        mLegendLabels.add(set.getLabel());
        mLegendColors.add(set.getColor());
      }
    }
    if (mLegendLabels.isEmpty()) {
      return 0f;
    }
    mLegendLabelPaint.setTextSize(mLegend.getTextSize());
    float maxWidth = getWidth() - 2f * mLegend.getXOffset();
    float lineWidth = 0f;
    mLegendLineStarts.add(0);
    for (int i = 0; i < mLegendLabels.size(); i++) {
      float w = legendEntryWidth(i);
      if (mLegend.isWordWrapEnabled() && lineWidth > 0f && lineWidth + mLegend.getXEntrySpace() + w > maxWidth) {
        mLegendLineStarts.add(i);
        lineWidth = w;
      } else {
        lineWidth += (lineWidth > 0f ? mLegend.getXEntrySpace() : 0f) + w;
      }
    }
    if (mLegend.isDrawInsideEnabled()) {
      return 0f;
    }
    return mLegendLineStarts.size() * legendLineHeight() + mLegend.getYOffset();
  }

  private void drawLegend(Canvas canvas) {
    if (mLegendLabels.isEmpty()) {
      return;
    }
    mLegendLabelPaint.setColor(mLegend.getTextColor());
    mLegendLabelPaint.setTextAlign(Paint.Align.LEFT);
    float lineHeight = legendLineHeight();
    Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
    // The legend always stacks up from the bottom edge of the view, with each form a filled
    // square, while MPAndroidChart places it by its vertical alignment, orientation and form
    // setting.
    float top = getHeight() - mLegend.getYOffset() - mLegendLineStarts.size() * lineHeight;
    for (int line = 0; line < mLegendLineStarts.size(); line++) {
      int start = mLegendLineStarts.get(line);
      int end = line + 1 < mLegendLineStarts.size() ? mLegendLineStarts.get(line + 1) : mLegendLabels.size();
      float lineWidth = 0f;
      for (int i = start; i < end; i++) {
        lineWidth += (i > start ? mLegend.getXEntrySpace() : 0f) + legendEntryWidth(i);
      }
      float x;
      switch (mLegend.getHorizontalAlignment()) {
        case RIGHT:
          x = mViewPortHandler.contentRight() - mLegend.getXOffset() - lineWidth;
          break;
        case CENTER:
          x = mViewPortHandler.contentLeft() + (mViewPortHandler.contentWidth() - lineWidth) / 2f;
          break;
        default:
          x = mViewPortHandler.contentLeft() + mLegend.getXOffset();
      }
      float y = top + line * lineHeight;
      for (int i = start; i < end; i++) {
        float formTop = y + (lineHeight - mLegend.getFormSize()) / 2f;
        mLegendFormPaint.setColor(mLegendColors.get(i));
        canvas.drawRect(x, formTop, x + mLegend.getFormSize(), formTop + mLegend.getFormSize(), mLegendFormPaint);
        float textX = x + mLegend.getFormSize() + mLegend.getFormToTextSpace();
        canvas.drawText(mLegendLabels.get(i), textX, y + (lineHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent,
            mLegendLabelPaint);
        x += legendEntryWidth(i) + mLegend.getXEntrySpace();
      }
    }
  }
}
