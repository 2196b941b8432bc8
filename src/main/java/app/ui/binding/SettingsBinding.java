/*
 * Holds the views of the settings screen, inflated from the settings layout with a LinearLayout
 * root: its toolbar, the uiSettingsItemSupport row and the uiShareAnalytics switch. bind checks
 * these three ids in that order. It returns a binding with all of them, or throws a
 * NullPointerException naming the first one it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the privacy settings screen.
 */
public final class SettingsBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final LinearLayout uiSettingsItemSupport;

  /**
   * Appcompat SwitchCompat; bind's lookup casts to it, so another view type under this id throws
   * ClassCastException.
   */
  public final SwitchCompat uiShareAnalytics;

  private SettingsBinding(LinearLayout rootView, Toolbar toolbar,
      LinearLayout uiSettingsItemSupport, SwitchCompat uiShareAnalytics) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.uiSettingsItemSupport = uiSettingsItemSupport;
    this.uiShareAnalytics = uiShareAnalytics;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only sizes the root here; the root is attached below only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.uiSettingsItemSupport;
      LinearLayout uiSettingsItemSupport = ViewBindings.findChildViewById(rootView, id);
      if (uiSettingsItemSupport == null) {
        break missingId;
      }

      id = R.id.uiShareAnalytics;
      SwitchCompat uiShareAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (uiShareAnalytics == null) {
        break missingId;
      }

      // Every local is non-null at this point; the cast needs a LinearLayout root.
      return new SettingsBinding((LinearLayout) rootView, toolbar, uiSettingsItemSupport,
          uiShareAnalytics);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
