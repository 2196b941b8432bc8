/*
 * Holds the views of one report category row, inflated from report_category_item with a
 * LinearLayout root: an image and five TextViews for name, note, amount, currency and percent.
 * inflate builds the tree and passes it to bind, which looks the views up in that order. bind
 * returns a binding only when all six exist; otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of one row of the report category list.
 */
public final class CategoryItemBinding {
  private final LinearLayout rootView;

  public final ImageView categoryImage;

  public final TextView categoryName;

  public final TextView categoryNote;

  public final TextView amountText;

  public final TextView currencyText;

  public final TextView percentText;

  /**
   * Private; only bind calls it, with six non-null views, so the fields never hold null. Five
   * parameters share the TextView type, so swapped arguments would compile and show text in the
   * wrong view.
   */
  private CategoryItemBinding(LinearLayout rootView, ImageView categoryImage, TextView categoryName,
      TextView categoryNote, TextView amountText, TextView currencyText, TextView percentText) {
    this.rootView = rootView;
    this.categoryImage = categoryImage;
    this.categoryName = categoryName;
    this.categoryNote = categoryNote;
    this.amountText = amountText;
    this.currencyText = currencyText;
    this.percentText = percentText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CategoryItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent gives layout params without attaching; addView then attaches the row on request.
    View root = inflater.inflate(R.layout.report_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CategoryItemBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    // The first failed lookup ends the block. For example, with categoryNote and percentText both
    // absent, the third lookup breaks and the message names categoryNote.
    missingId: {
      id = R.id.categoryImage;
      ImageView categoryImage = ViewBindings.findChildViewById(rootView, id);
      if (categoryImage == null) {
        break missingId;
      }

      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.categoryNote;
      TextView categoryNote = ViewBindings.findChildViewById(rootView, id);
      if (categoryNote == null) {
        break missingId;
      }

      id = R.id.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.currencyText;
      TextView currencyText = ViewBindings.findChildViewById(rootView, id);
      if (currencyText == null) {
        break missingId;
      }

      id = R.id.percentText;
      TextView percentText = ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      return new CategoryItemBinding((LinearLayout) rootView, categoryImage, categoryName,
          categoryNote, amountText, currencyText, percentText);
    }
    // getResourceName maps the numeric id to its package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
