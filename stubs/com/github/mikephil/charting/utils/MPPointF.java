// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.utils;

/** A point. The real library pools these; here getInstance makes a new one and recycling is a no-op. */
public class MPPointF {
  public float x;
  public float y;

  public MPPointF() {}

  public MPPointF(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public static MPPointF getInstance(float x, float y) {
    return new MPPointF(x, y);
  }

  public static MPPointF getInstance(MPPointF copy) {
    return new MPPointF(copy.x, copy.y);
  }

  public static void recycleInstance(MPPointF instance) {}
}
