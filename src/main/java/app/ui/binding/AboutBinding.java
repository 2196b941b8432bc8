/*
 * Inflates the about screen's layout and looks up its toolbar, container and five item rows by id,
 * keeping them in final fields for the screen. inflate always ends in bind, so both paths apply
 * the same checks: every lookup must succeed, or bind throws before any binding exists. getRoot
 * hands back the top view unchanged.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the about screen: the toolbar and the tappable item rows inside llContainer.
 */
public final class AboutBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final LinearLayout llContainer;

  public final LinearLayout uiAboutItemTerm;

  public final LinearLayout uiAboutItemSupport;

  public final LinearLayout uiAboutItemRate;

  public final LinearLayout uiAboutItemUpgrade;

  public final LinearLayout uiAboutItemShare;

  private AboutBinding(LinearLayout rootView, Toolbar toolbar, LinearLayout llContainer,
      LinearLayout uiAboutItemTerm, LinearLayout uiAboutItemSupport, LinearLayout uiAboutItemRate,
      LinearLayout uiAboutItemUpgrade, LinearLayout uiAboutItemShare) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.llContainer = llContainer;
    this.uiAboutItemTerm = uiAboutItemTerm;
    this.uiAboutItemSupport = uiAboutItemSupport;
    this.uiAboutItemRate = uiAboutItemRate;
    this.uiAboutItemUpgrade = uiAboutItemUpgrade;
    this.uiAboutItemShare = uiAboutItemShare;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached and then added by hand, so parent may be null only when
    // attachToParent is false, since addView on a null parent throws.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AboutBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    // Lookups run in field order and stop at the first missing view, so only that first id is
    // reported even if several views are absent.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.uiAboutItemTerm;
      LinearLayout uiAboutItemTerm = ViewBindings.findChildViewById(rootView, id);
      if (uiAboutItemTerm == null) {
        break missingId;
      }

      id = R.id.uiAboutItemSupport;
      LinearLayout uiAboutItemSupport = ViewBindings.findChildViewById(rootView, id);
      if (uiAboutItemSupport == null) {
        break missingId;
      }

      id = R.id.uiAboutItemRate;
      LinearLayout uiAboutItemRate = ViewBindings.findChildViewById(rootView, id);
      if (uiAboutItemRate == null) {
        break missingId;
      }

      id = R.id.uiAboutItemUpgrade;
      LinearLayout uiAboutItemUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (uiAboutItemUpgrade == null) {
        break missingId;
      }

      id = R.id.uiAboutItemShare;
      LinearLayout uiAboutItemShare = ViewBindings.findChildViewById(rootView, id);
      if (uiAboutItemShare == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose top view is not a LinearLayout raises
      // ClassCastException here.
      return new AboutBinding((LinearLayout) rootView, toolbar, llContainer, uiAboutItemTerm,
          uiAboutItemSupport, uiAboutItemRate, uiAboutItemUpgrade, uiAboutItemShare);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing rate row
    // is reported by its full resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
