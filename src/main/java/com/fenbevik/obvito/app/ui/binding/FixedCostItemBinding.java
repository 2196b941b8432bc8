/*
 * Holds the views of one fixed cost list row, each found by id under a FrameLayout root. inflate
 * builds the layout, optionally attaches it and passes the root to bind. bind looks up every child
 * in a fixed order and builds the holder only when all seven are found. Otherwise it throws,
 * naming the first id that was missing.
 */
package com.fenbevik.obvito.app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of one row of the fixed cost list. Swipes move only viewForeground over background.
 */
public final class FixedCostItemBinding {
  /**
   * Private and reached only through getRoot, unlike the public child fields.
   */
  private final FrameLayout rootView;

  public final ConstraintLayout background;

  public final LinearLayout viewForeground;

  public final View selectionIndicator;

  public final ImageView categoryIcon;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView amountText;

  private FixedCostItemBinding(FrameLayout rootView, ConstraintLayout background,
      LinearLayout viewForeground, View selectionIndicator, ImageView categoryIcon,
      TextView titleText, TextView subtitleText, TextView amountText) {
    this.rootView = rootView;
    this.background = background;
    this.viewForeground = viewForeground;
    this.selectionIndicator = selectionIndicator;
    this.categoryIcon = categoryIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.amountText = amountText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FixedCostItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent false, inflate returns the inflated row itself rather than the parent,
    // so bind always receives the row's root.
    View root = inflater.inflate(R.layout.fixed_cost_item, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path. With attachToParent false, a null parent is allowed.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FixedCostItemBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    // Lookups run in the order written, so when several ids are absent only the earliest is
    // reported, for example background before viewForeground.
    missingId: {
      id = R.id.background;
      ConstraintLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.viewForeground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      id = R.id.selectionIndicator;
      View selectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectionIndicator == null) {
        break missingId;
      }

      id = R.id.categoryIcon;
      ImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded. The cast throws ClassCastException when
      // the root is not a FrameLayout.
      return new FixedCostItemBinding((FrameLayout) rootView, background, viewForeground,
          selectionIndicator, categoryIcon, titleText, subtitleText, amountText);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message shows a
    // readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
