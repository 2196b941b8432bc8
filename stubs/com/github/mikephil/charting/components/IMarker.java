// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** What a chart draws at the selected value. */
public interface IMarker {
  /** Called with the selected entry before each draw. */
  void refreshContent(Entry e, Highlight highlight);

  /** Draws the marker for the value at (posX, posY). */
  void draw(Canvas canvas, float posX, float posY);
}
