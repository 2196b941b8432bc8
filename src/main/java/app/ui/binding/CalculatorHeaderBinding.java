/*
 * Binds the calculator header. It offers only bind, so it works on a view tree that something else
 * inflated, as CalculatorBinding does with its included header. bind looks up the close text,
 * keyboard image, divider view and two percent cards with their labels, in that order, and builds
 * the instance from them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the calculator header, included in the calculator layout under the id header.
 */
public final class CalculatorHeaderBinding {
  /**
   * Root of the header tree; bind casts the passed view to ConstraintLayout, so the root of the
   * include must be one.
   */
  private final ConstraintLayout rootView;

  public final TextView textClose;

  public final ImageView imageKeyboard;

  public final View bottomLineHeaderView;

  /**
   * Each percent value has its own card and its own text label, and bind requires both, for 10 and
   * for 8.
   */
  public final CardView cardPercent10;

  public final TextView textPercent10;

  public final CardView cardPercent8;

  public final TextView textPercent8;

  private CalculatorHeaderBinding(ConstraintLayout rootView, TextView textClose,
      ImageView imageKeyboard, View bottomLineHeaderView, CardView cardPercent10,
      TextView textPercent10, CardView cardPercent8, TextView textPercent8) {
    this.rootView = rootView;
    this.textClose = textClose;
    this.imageKeyboard = imageKeyboard;
    this.bottomLineHeaderView = bottomLineHeaderView;
    this.cardPercent10 = cardPercent10;
    this.textPercent10 = textPercent10;
    this.cardPercent8 = cardPercent8;
    this.textPercent8 = textPercent8;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in the fixed order below and stop at the first null, so if both percent cards are
   * absent, only cardPercent10 is reported.
   */
  public static CalculatorHeaderBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.textClose;
      TextView textClose = ViewBindings.findChildViewById(rootView, id);
      if (textClose == null) {
        break missingId;
      }

      id = R.id.imageKeyboard;
      ImageView imageKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (imageKeyboard == null) {
        break missingId;
      }

      id = R.id.bottomLineHeaderView;
      View bottomLineHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (bottomLineHeaderView == null) {
        break missingId;
      }

      id = R.id.cardPercent10;
      CardView cardPercent10 = ViewBindings.findChildViewById(rootView, id);
      if (cardPercent10 == null) {
        break missingId;
      }

      id = R.id.textPercent10;
      TextView textPercent10 = ViewBindings.findChildViewById(rootView, id);
      if (textPercent10 == null) {
        break missingId;
      }

      id = R.id.cardPercent8;
      CardView cardPercent8 = ViewBindings.findChildViewById(rootView, id);
      if (cardPercent8 == null) {
        break missingId;
      }

      id = R.id.textPercent8;
      TextView textPercent8 = ViewBindings.findChildViewById(rootView, id);
      if (textPercent8 == null) {
        break missingId;
      }

      return new CalculatorHeaderBinding((ConstraintLayout) rootView, textClose, imageKeyboard,
          bottomLineHeaderView, cardPercent10, textPercent10, cardPercent8, textPercent8);
    }
    // Turns the failed id into its resource name for the message. Because CalculatorBinding calls
    // this bind, the same exception surfaces unchanged from that class's bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
