// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;
import java.util.List;

/** The slices of a pie, with the gaps between them and how their value texts are placed. */
public class PieDataSet extends DataSet<PieEntry> {
  public enum ValuePosition {
    INSIDE_SLICE,
    OUTSIDE_SLICE
  }

  private float mSliceSpace = 0f;
  private boolean mAutomaticallyDisableSliceSpacing;
  private float mShift = Utils.convertDpToPixel(18f);
  private ValuePosition mXValuePosition = ValuePosition.INSIDE_SLICE;
  private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
  private boolean mUsingSliceColorAsValueLineColor = false;
  private int mValueLineColor = 0xff000000;
  private float mValueLineWidth = 1.0f;
  private float mValueLinePart1OffsetPercentage = 75f;
  private float mValueLinePart1Length = 0.3f;
  private float mValueLinePart2Length = 0.4f;
  private boolean mValueLineVariableLength = true;

  public PieDataSet(List<PieEntry> entries, String label) {
    super(entries, label);
  }

  /** In dp, at most 20: the gap between two slices. */
  public void setSliceSpace(float spaceDp) {
    mSliceSpace = Utils.convertDpToPixel(Math.max(0f, Math.min(20f, spaceDp)));
  }

  public float getSliceSpace() {
    return mSliceSpace;
  }

  /** Drops the gaps where the smallest slice would be narrower than them. */
  public void setAutomaticallyDisableSliceSpacing(boolean enabled) {
    mAutomaticallyDisableSliceSpacing = enabled;
  }

  public boolean isAutomaticallyDisableSliceSpacingEnabled() {
    return mAutomaticallyDisableSliceSpacing;
  }

  /** How far, in pixels, a selected slice moves out. */
  public float getSelectionShift() {
    return mShift;
  }

  public ValuePosition getXValuePosition() {
    return mXValuePosition;
  }

  public void setXValuePosition(ValuePosition position) {
    mXValuePosition = position;
  }

  public ValuePosition getYValuePosition() {
    return mYValuePosition;
  }

  public void setYValuePosition(ValuePosition position) {
    mYValuePosition = position;
  }

  public boolean isUsingSliceColorAsValueLineColor() {
    return mUsingSliceColorAsValueLineColor;
  }

  public void setUsingSliceColorAsValueLineColor(boolean enabled) {
    mUsingSliceColorAsValueLineColor = enabled;
  }

  public int getValueLineColor() {
    return mValueLineColor;
  }

  public float getValueLineWidth() {
    return mValueLineWidth;
  }

  /** Where the line to an outside value starts, in percent of the way out through the slice. */
  public float getValueLinePart1OffsetPercentage() {
    return mValueLinePart1OffsetPercentage;
  }

  /** The outward part of that line, as a share of the label radius. */
  public void setValueLinePart1Length(float length) {
    mValueLinePart1Length = length;
  }

  public float getValueLinePart1Length() {
    return mValueLinePart1Length;
  }

  /** The sideways part of that line, as a share of the label radius. */
  public void setValueLinePart2Length(float length) {
    mValueLinePart2Length = length;
  }

  public float getValueLinePart2Length() {
    return mValueLinePart2Length;
  }

  public boolean isValueLineVariableLength() {
    return mValueLineVariableLength;
  }
}
