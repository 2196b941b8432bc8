/*
 * Holds the views of one settings option row, inflated from item_settings_option with a
 * FrameLayout root. bind looks up container, titleView and selectedIndicator in that order and
 * returns a binding holding all three. It stops at the first absent view with a
 * NullPointerException that carries its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of one row of the settings option list.
 */
public final class ItemSettingsOptionBinding {
  private final FrameLayout rootView;

  public final LinearLayout container;

  public final TextView titleView;

  public final ImageView selectedIndicator;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so the fields are non-null
   * for the binding's lifetime.
   */
  private ItemSettingsOptionBinding(FrameLayout rootView, LinearLayout container,
      TextView titleView, ImageView selectedIndicator) {
    this.rootView = rootView;
    this.container = container;
    this.titleView = titleView;
    this.selectedIndicator = selectedIndicator;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemSettingsOptionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching keeps the root's layout params sized for parent;
    // addView then attaches it when requested.
    View root = inflater.inflate(R.layout.item_settings_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemSettingsOptionBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.selectedIndicator;
      ImageView selectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectedIndicator == null) {
        break missingId;
      }

      return new ItemSettingsOptionBinding((FrameLayout) rootView, container, titleView,
          selectedIndicator);
    }
    // Reached only through a break, when id still holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
