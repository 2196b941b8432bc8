/*
 * Holds the single colorView of one colour grid cell, inflated from item_color with a FrameLayout
 * root; bind throws a NullPointerException naming the id when colorView is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of one cell of the colour grid.
 */
public final class ItemColorBinding {
  private final FrameLayout rootView;

  public final View colorView;

  private ItemColorBinding(FrameLayout rootView, View colorView) {
    this.rootView = rootView;
    this.colorView = colorView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemColorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only; the view joins the parent just when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemColorBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.colorView;
      View colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other type throws ClassCastException here.
      return new ItemColorBinding((FrameLayout) rootView, colorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
