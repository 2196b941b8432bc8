// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** What a chart draws at the selected value. */
public interface IMarker {
  /** How far the marker is moved from the point it is drawn at. */
  MPPointF getOffset();

  /** The offset for a marker drawn at (posX, posY). */
  MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

  /** Called with the selected entry before each draw. */
  void refreshContent(Entry e, Highlight highlight);

  /** Draws the marker for the value at (posX, posY). */
  void draw(Canvas canvas, float posX, float posY);
}
