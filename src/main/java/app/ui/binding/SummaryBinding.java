/*
 * Gives typed access to the sixteen required child views of the summary layout, with the root
 * typed as a LinearLayout. Either inflate overload loads R.layout.summary and passes the root to
 * bind. bind looks up each child in declaration order, sets id before every lookup, and leaves the
 * labeled block at the first null. It then throws with that id's resource name. Only a tree in
 * which every lookup succeeds reaches the private constructor, so every field of a returned
 * instance is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import com.fenbevik.obvito.R;

public final class SummaryBinding {
  /**
   * Root of the summary tree, held as the LinearLayout type it is cast to in bind and returned by
   * getRoot.
   */
  private final LinearLayout rootView;

  public final LinearLayout headerContainer;

  public final LinearLayout bodyContainer;

  public final AppBarLayout appBar;

  public final ImageView incomeIcon;

  public final ImageView expenseIcon;

  public final LinearLayout totalRow;

  public final LinearLayout incomeRow;

  public final LinearLayout expenseRow;

  public final LinearLayout balanceRow;

  public final LinearLayout summaryRow;

  public final TextView incomeLabel;

  public final TextView expenseLabel;

  public final Toolbar toolbar;

  public final TextView balanceLabel;

  public final TextView totalLabel;

  public final TextView dateLabel;

  /**
   * Called only from bind with sixteen found children and the cast root, so the assignments never
   * store null.
   */
  private SummaryBinding(LinearLayout rootView, LinearLayout headerContainer,
      LinearLayout bodyContainer, AppBarLayout appBar, ImageView incomeIcon, ImageView expenseIcon,
      LinearLayout totalRow, LinearLayout incomeRow, LinearLayout expenseRow,
      LinearLayout balanceRow, LinearLayout summaryRow, TextView incomeLabel,
      TextView expenseLabel, Toolbar toolbar, TextView balanceLabel, TextView totalLabel,
      TextView dateLabel) {
    this.rootView = rootView;
    this.headerContainer = headerContainer;
    this.bodyContainer = bodyContainer;
    this.appBar = appBar;
    this.incomeIcon = incomeIcon;
    this.expenseIcon = expenseIcon;
    this.totalRow = totalRow;
    this.incomeRow = incomeRow;
    this.expenseRow = expenseRow;
    this.balanceRow = balanceRow;
    this.summaryRow = summaryRow;
    this.incomeLabel = incomeLabel;
    this.expenseLabel = expenseLabel;
    this.toolbar = toolbar;
    this.balanceLabel = balanceLabel;
    this.totalLabel = totalLabel;
    this.dateLabel = dateLabel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with a null parent and false, so addView is never reached and the root gets no
   * parent-derived layout params.
   */
  public static SummaryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added manually. This keeps a non-null parent's layout params
   * while leaving attachment to the flag. True with a null parent throws at addView.
   */
  public static SummaryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SummaryBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // Lookup order decides which id is reported. If, say, incomeLabel and dateLabel are both
    // absent, the break happens at incomeLabel, the eleventh lookup, and dateLabel is never
    // searched.
    missingId: {
      id = R.id.summaryHeaderContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.bodyContainer;
      LinearLayout bodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (bodyContainer == null) {
        break missingId;
      }

      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.incomeIcon;
      ImageView incomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (incomeIcon == null) {
        break missingId;
      }

      id = R.id.expenseIcon;
      ImageView expenseIcon = ViewBindings.findChildViewById(rootView, id);
      if (expenseIcon == null) {
        break missingId;
      }

      id = R.id.totalRow;
      LinearLayout totalRow = ViewBindings.findChildViewById(rootView, id);
      if (totalRow == null) {
        break missingId;
      }

      id = R.id.incomeRow;
      LinearLayout incomeRow = ViewBindings.findChildViewById(rootView, id);
      if (incomeRow == null) {
        break missingId;
      }

      id = R.id.expenseRow;
      LinearLayout expenseRow = ViewBindings.findChildViewById(rootView, id);
      if (expenseRow == null) {
        break missingId;
      }

      id = R.id.balanceRow;
      LinearLayout balanceRow = ViewBindings.findChildViewById(rootView, id);
      if (balanceRow == null) {
        break missingId;
      }

      id = R.id.summaryRow;
      LinearLayout summaryRow = ViewBindings.findChildViewById(rootView, id);
      if (summaryRow == null) {
        break missingId;
      }

      id = R.id.incomeLabel;
      TextView incomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (incomeLabel == null) {
        break missingId;
      }

      id = R.id.expenseLabel;
      TextView expenseLabel = ViewBindings.findChildViewById(rootView, id);
      if (expenseLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.balanceLabel;
      TextView balanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (balanceLabel == null) {
        break missingId;
      }

      id = R.id.totalLabel;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. The final cast throws ClassCastException
      // if the root of R.layout.summary is not a LinearLayout.
      return new SummaryBinding((LinearLayout) rootView, headerContainer, bodyContainer, appBar,
          incomeIcon, expenseIcon, totalRow, incomeRow, expenseRow, balanceRow, summaryRow,
          incomeLabel, expenseLabel, toolbar, balanceLabel, totalLabel, dateLabel);
    }
    // id still holds the failing lookup's value, which getResourceName turns into a
    // package:type/entry name. getResourceName throws Resources.NotFoundException if the id is
    // unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
