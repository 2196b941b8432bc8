// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws a chart's data, its selected value and the value texts. */
public abstract class DataRenderer {
  protected ChartAnimator mAnimator;
  protected ViewPortHandler mViewPortHandler;
  protected Paint mRenderPaint;
  protected Paint mHighlightPaint;
  protected Paint mValuePaint;

  public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
    mAnimator = animator;
    mViewPortHandler = viewPortHandler;
    mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mRenderPaint.setStyle(Paint.Style.FILL);
    mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mHighlightPaint.setStyle(Paint.Style.FILL);
    mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mValuePaint.setColor(Color.rgb(63, 63, 63));
    mValuePaint.setTextAlign(Paint.Align.CENTER);
    mValuePaint.setTextSize(Utils.convertDpToPixel(9f));
  }

  /** Takes the value text size and typeface of the data set. */
  protected void applyValueTextStyle(DataSet<?> set) {
    mValuePaint.setTypeface(set.getValueTypeface());
    mValuePaint.setTextSize(set.getValueTextSize());
  }

  public abstract void drawData(Canvas c);

  public abstract void drawValues(Canvas c);

  public abstract void drawExtras(Canvas c);

  public abstract void drawHighlighted(Canvas c, Highlight[] indices);

  public void drawValue(Canvas c, String valueText, float x, float y, int color) {
    mValuePaint.setColor(color);
    c.drawText(valueText, x, y, mValuePaint);
  }
}
