// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves: a small
// replacement with the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.utils.Utils;

/** What every chart component has: on/off, offsets and a text style. */
public abstract class ComponentBase {
  protected boolean mEnabled = true;
  protected float mXOffset = Utils.convertDpToPixel(5f);
  protected float mYOffset = Utils.convertDpToPixel(5f);
  protected float mTextSize = Utils.convertDpToPixel(10f);
  protected int mTextColor = Color.BLACK;

  public boolean isEnabled() {
    return mEnabled;
  }

  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }

  public float getXOffset() {
    return mXOffset;
  }

  public float getYOffset() {
    return mYOffset;
  }

  /** In dp, kept within 6 and 24 as the real library does. */
  public void setTextSize(float size) {
    mTextSize = Utils.convertDpToPixel(Math.max(6f, Math.min(24f, size)));
  }

  public float getTextSize() {
    return mTextSize;
  }

  public void setTextColor(int color) {
    mTextColor = color;
  }

  public int getTextColor() {
    return mTextColor;
  }
}
