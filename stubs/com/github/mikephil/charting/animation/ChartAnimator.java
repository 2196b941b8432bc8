// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls. Charts are drawn at once, so both phases stay at 1.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
  protected float mPhaseX = 1f;
  protected float mPhaseY = 1f;

  public float getPhaseX() {
    return mPhaseX;
  }

  public float getPhaseY() {
    return mPhaseY;
  }
}
