// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/** A text drawn in the chart's bottom-right corner. */
public class Description extends ComponentBase {
  private String text = "Description Label";

  public Description() {
    mTextSize = Utils.convertDpToPixel(8f);
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
