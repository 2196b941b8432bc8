// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

public class XAxis extends AxisBase {
  public enum XAxisPosition {
    TOP,
    BOTTOM
  }

  private XAxisPosition mPosition = XAxisPosition.TOP;

  public XAxis() {
    mYOffset = Utils.convertDpToPixel(4f);
  }

  public XAxisPosition getPosition() {
    return mPosition;
  }

  public void setPosition(XAxisPosition position) {
    mPosition = position;
  }
}
