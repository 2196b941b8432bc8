/*
 * Holds the views of one icon grid cell, inflated from the icon_item layout with a FrameLayout
 * root. inflate builds the view tree and hands it to bind. bind looks up the icon, badge and
 * overlay children by id and returns a binding holding all three, or throws naming the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of one cell of the icon grid.
 */
public final class IconItemBinding {
  /**
   * Root of the cell; bind casts the view it receives to FrameLayout, so a root of any other type
   * fails there with ClassCastException.
   */
  private final FrameLayout rootView;

  public final ImageView icon;

  public final ImageView badge;

  public final View overlay;

  private IconItemBinding(FrameLayout rootView, ImageView icon, ImageView badge, View overlay) {
    this.rootView = rootView;
    this.icon = icon;
    this.badge = badge;
    this.overlay = overlay;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static IconItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from parent
    // without adding the view; the addView below attaches it only on request.
    View root = inflater.inflate(R.layout.icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IconItemBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      return new IconItemBinding((FrameLayout) rootView, icon, badge, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
