// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.components;

/** A value axis; the data range is widened by 10% above and below, unless set by hand. */
public class YAxis extends AxisBase {
  public enum YAxisLabelPosition {
    OUTSIDE_CHART,
    INSIDE_CHART
  }

  public enum AxisDependency {
    LEFT,
    RIGHT
  }

  private final AxisDependency mAxisDependency;
  private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
  protected float mSpacePercentTop = 10f;
  protected float mSpacePercentBottom = 10f;

  public YAxis(AxisDependency position) {
    mAxisDependency = position;
    mYOffset = 0f;
  }

  public AxisDependency getAxisDependency() {
    return mAxisDependency;
  }

  public YAxisLabelPosition getPosition() {
    return mPosition;
  }

  public void setPosition(YAxisLabelPosition position) {
    mPosition = position;
  }

  @Override
  public void calculate(float dataMin, float dataMax) {
    float range = Math.abs(dataMax - dataMin);
    if (range == 0f) {
      dataMax = dataMax + 1f;
      dataMin = dataMin - 1f;
      range = Math.abs(dataMax - dataMin);
    }
    mSpaceMin = range / 100f * mSpacePercentBottom;
    mSpaceMax = range / 100f * mSpacePercentTop;
    super.calculate(dataMin, dataMax);
  }
}
