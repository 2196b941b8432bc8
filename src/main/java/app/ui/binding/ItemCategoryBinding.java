/*
 * Holds the views of one category cell of the input screen grid, inflated from the item_category
 * layout with a FrameLayout root. inflate creates the tree and passes it to bind. bind finds
 * layoutCategory, imageCategory, textCategory and textCategoryLabel in that order and builds the
 * binding only when all four are present.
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
 * Views of one cell of the input screen category grid.
 */
public final class ItemCategoryBinding {
  private final FrameLayout rootView;

  public final LinearLayout layoutCategory;

  public final ImageView imageCategory;

  public final TextView textCategory;

  public final TextView textCategoryLabel;

  /**
   * Private; bind is the only caller and passes it only non-null views, so every public field is
   * set once and never holds null.
   */
  private ItemCategoryBinding(FrameLayout rootView, LinearLayout layoutCategory,
      ImageView imageCategory, TextView textCategory, TextView textCategoryLabel) {
    this.rootView = rootView;
    this.layoutCategory = layoutCategory;
    this.imageCategory = imageCategory;
    this.textCategory = textCategory;
    this.textCategoryLabel = textCategoryLabel;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemCategoryBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    // Lookups run in a fixed order and the first failure ends the block; if imageCategory and
    // textCategoryLabel were both absent, the message would name imageCategory, because it is
    // checked second and textCategoryLabel is never searched.
    missingId: {
      id = R.id.layoutCategory;
      LinearLayout layoutCategory = ViewBindings.findChildViewById(rootView, id);
      if (layoutCategory == null) {
        break missingId;
      }

      id = R.id.imageCategory;
      ImageView imageCategory = ViewBindings.findChildViewById(rootView, id);
      if (imageCategory == null) {
        break missingId;
      }

      id = R.id.textCategory;
      TextView textCategory = ViewBindings.findChildViewById(rootView, id);
      if (textCategory == null) {
        break missingId;
      }

      id = R.id.textCategoryLabel;
      TextView textCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (textCategoryLabel == null) {
        break missingId;
      }

      return new ItemCategoryBinding((FrameLayout) rootView, layoutCategory, imageCategory,
          textCategory, textCategoryLabel);
    }
    // getResourceName turns the numeric id back into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
