/*
 * Holds the views of the others screen, inflated from the other layout with a LinearLayout root.
 * The views are a toolbar, the otherContainer layout, twenty row layouts, eight numbered labels,
 * the theme, ad and version texts and icons, and the adContainer frame. inflate builds the tree
 * and passes it to bind, which performs 37 id lookups in a fixed order and constructs the binding
 * only when every one of them finds a view. The first lookup that returns null ends the search and
 * becomes a NullPointerException naming that id, so a caller gets either a fully populated binding
 * or none.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the others screen: the menu rows, their labels and the banner container.
 */
public final class OtherBinding {
  /**
   * Root of the screen; bind casts the view it receives to LinearLayout, so a root of another type
   * throws ClassCastException once all lookups have passed.
   */
  private final LinearLayout rootView;

  /**
   * Appcompat Toolbar, the first of the 37 lookups in bind.
   */
  public final Toolbar toolbar;

  /**
   * Found by its own id like the rows and held separately; bind does not check whether the rows
   * sit inside it.
   */
  public final LinearLayout otherContainer;

  /**
   * Twenty row layouts follow, settingsRow through diaryRow; each is a LinearLayout found by the
   * id of the same name, as lookups 3 to 22 in bind.
   */
  public final LinearLayout settingsRow;

  public final LinearLayout categoriesRow;

  public final LinearLayout monthlyRow;

  public final LinearLayout reportRow;

  public final LinearLayout balanceRow;

  public final LinearLayout reportTypeTwoRow;

  public final LinearLayout themeRow;

  public final LinearLayout purchaseRow;

  public final LinearLayout restoreRow;

  public final LinearLayout backupRow;

  public final LinearLayout backupRestoreRow;

  public final LinearLayout helpRow;

  public final LinearLayout simpleCalendarRow;

  public final LinearLayout smartDietRow;

  public final LinearLayout memoRow;

  public final LinearLayout shoppingRow;

  public final LinearLayout qrRow;

  public final LinearLayout simpleTodoRow;

  public final LinearLayout multiTodoRow;

  public final LinearLayout diaryRow;

  /**
   * label1 to label8 are TextViews checked as lookups 23 to 30, in numeric order.
   */
  public final TextView label1;

  public final TextView label2;

  public final TextView label3;

  public final TextView label4;

  public final TextView label5;

  public final TextView label6;

  public final TextView label7;

  public final TextView label8;

  /**
   * TextView checked as lookup 31.
   */
  public final TextView themeValue;

  /**
   * The remove-ad and restore-ad pairs each hold a TextView and an ImageView, checked as lookups
   * 32 to 35, text before icon.
   */
  public final TextView removeAdText;

  public final ImageView iconRemoveAd;

  public final TextView restoreAdText;

  public final ImageView iconRestoreAd;

  /**
   * versionText (lookup 36) and adContainer (lookup 37, a FrameLayout) come last, so a missing one
   * is reported only when every earlier view was found.
   */
  public final TextView versionText;

  public final FrameLayout adContainer;

  /**
   * Private, with 38 parameters: the root and the 37 found views in lookup order. bind is the sole
   * caller and passes no nulls, so every public field is non-null and fixed once set.
   */
  private OtherBinding(LinearLayout rootView, Toolbar toolbar, LinearLayout otherContainer,
      LinearLayout settingsRow, LinearLayout categoriesRow, LinearLayout monthlyRow,
      LinearLayout reportRow, LinearLayout balanceRow, LinearLayout reportTypeTwoRow,
      LinearLayout themeRow, LinearLayout purchaseRow, LinearLayout restoreRow,
      LinearLayout backupRow, LinearLayout backupRestoreRow, LinearLayout helpRow,
      LinearLayout simpleCalendarRow, LinearLayout smartDietRow, LinearLayout memoRow,
      LinearLayout shoppingRow, LinearLayout qrRow, LinearLayout simpleTodoRow,
      LinearLayout multiTodoRow, LinearLayout diaryRow, TextView label1, TextView label2,
      TextView label3, TextView label4, TextView label5, TextView label6, TextView label7,
      TextView label8, TextView themeValue, TextView removeAdText, ImageView iconRemoveAd,
      TextView restoreAdText, ImageView iconRestoreAd, TextView versionText,
      FrameLayout adContainer) {
    // Plain assignments with no checking of their own; the constructor relies on bind having
    // rejected every null before the call.
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.otherContainer = otherContainer;
    this.settingsRow = settingsRow;
    this.categoriesRow = categoriesRow;
    this.monthlyRow = monthlyRow;
    this.reportRow = reportRow;
    this.balanceRow = balanceRow;
    this.reportTypeTwoRow = reportTypeTwoRow;
    this.themeRow = themeRow;
    this.purchaseRow = purchaseRow;
    this.restoreRow = restoreRow;
    this.backupRow = backupRow;
    this.backupRestoreRow = backupRestoreRow;
    this.helpRow = helpRow;
    this.simpleCalendarRow = simpleCalendarRow;
    this.smartDietRow = smartDietRow;
    this.memoRow = memoRow;
    this.shoppingRow = shoppingRow;
    this.qrRow = qrRow;
    this.simpleTodoRow = simpleTodoRow;
    this.multiTodoRow = multiTodoRow;
    this.diaryRow = diaryRow;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.label4 = label4;
    this.label5 = label5;
    this.label6 = label6;
    this.label7 = label7;
    this.label8 = label8;
    this.themeValue = themeValue;
    this.removeAdText = removeAdText;
    this.iconRemoveAd = iconRemoveAd;
    this.restoreAdText = restoreAdText;
    this.iconRestoreAd = iconRestoreAd;
    this.versionText = versionText;
    this.adContainer = adContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static OtherBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent serves only for layout params; the screen joins parent only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first failed lookup ends the block and later ids are never searched. For example, with
   * label3 and versionText both absent, lookups 1 to 24 succeed, lookup 25 (label3) returns null
   * and breaks, and the message names label3 rather than versionText.
   */
  public static OtherBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      // findChildViewById returns null when no descendant carries the id; the result is cast to
      // the declared type, so a view of another class under this id throws ClassCastException
      // instead.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.otherContainer;
      LinearLayout otherContainer = ViewBindings.findChildViewById(rootView, id);
      if (otherContainer == null) {
        break missingId;
      }

      // The twenty row lookups run in the same order as the row fields.
      id = R.id.settingsRow;
      LinearLayout settingsRow = ViewBindings.findChildViewById(rootView, id);
      if (settingsRow == null) {
        break missingId;
      }

      id = R.id.categoriesRow;
      LinearLayout categoriesRow = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRow == null) {
        break missingId;
      }

      id = R.id.monthlyRow;
      LinearLayout monthlyRow = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRow == null) {
        break missingId;
      }

      id = R.id.reportRow;
      LinearLayout reportRow = ViewBindings.findChildViewById(rootView, id);
      if (reportRow == null) {
        break missingId;
      }

      id = R.id.balanceRow;
      LinearLayout balanceRow = ViewBindings.findChildViewById(rootView, id);
      if (balanceRow == null) {
        break missingId;
      }

      id = R.id.reportTypeTwoRow;
      LinearLayout reportTypeTwoRow = ViewBindings.findChildViewById(rootView, id);
      if (reportTypeTwoRow == null) {
        break missingId;
      }

      id = R.id.themeRow;
      LinearLayout themeRow = ViewBindings.findChildViewById(rootView, id);
      if (themeRow == null) {
        break missingId;
      }

      id = R.id.purchaseRow;
      LinearLayout purchaseRow = ViewBindings.findChildViewById(rootView, id);
      if (purchaseRow == null) {
        break missingId;
      }

      id = R.id.restoreRow;
      LinearLayout restoreRow = ViewBindings.findChildViewById(rootView, id);
      if (restoreRow == null) {
        break missingId;
      }

      id = R.id.backupRow;
      LinearLayout backupRow = ViewBindings.findChildViewById(rootView, id);
      if (backupRow == null) {
        break missingId;
      }

      id = R.id.backupRestoreRow;
      LinearLayout backupRestoreRow = ViewBindings.findChildViewById(rootView, id);
      if (backupRestoreRow == null) {
        break missingId;
      }

      id = R.id.helpRow;
      LinearLayout helpRow = ViewBindings.findChildViewById(rootView, id);
      if (helpRow == null) {
        break missingId;
      }

      id = R.id.simpleCalendarRow;
      LinearLayout simpleCalendarRow = ViewBindings.findChildViewById(rootView, id);
      if (simpleCalendarRow == null) {
        break missingId;
      }

      id = R.id.smartDietRow;
      LinearLayout smartDietRow = ViewBindings.findChildViewById(rootView, id);
      if (smartDietRow == null) {
        break missingId;
      }

      id = R.id.memoRow;
      LinearLayout memoRow = ViewBindings.findChildViewById(rootView, id);
      if (memoRow == null) {
        break missingId;
      }

      id = R.id.shoppingRow;
      LinearLayout shoppingRow = ViewBindings.findChildViewById(rootView, id);
      if (shoppingRow == null) {
        break missingId;
      }

      id = R.id.qrRow;
      LinearLayout qrRow = ViewBindings.findChildViewById(rootView, id);
      if (qrRow == null) {
        break missingId;
      }

      id = R.id.simpleTodoRow;
      LinearLayout simpleTodoRow = ViewBindings.findChildViewById(rootView, id);
      if (simpleTodoRow == null) {
        break missingId;
      }

      id = R.id.multiTodoRow;
      LinearLayout multiTodoRow = ViewBindings.findChildViewById(rootView, id);
      if (multiTodoRow == null) {
        break missingId;
      }

      id = R.id.diaryRow;
      LinearLayout diaryRow = ViewBindings.findChildViewById(rootView, id);
      if (diaryRow == null) {
        break missingId;
      }

      // The eight labels are checked next, in numeric order.
      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label3;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label4;
      TextView label4 = ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.label5;
      TextView label5 = ViewBindings.findChildViewById(rootView, id);
      if (label5 == null) {
        break missingId;
      }

      id = R.id.label6;
      TextView label6 = ViewBindings.findChildViewById(rootView, id);
      if (label6 == null) {
        break missingId;
      }

      id = R.id.label7;
      TextView label7 = ViewBindings.findChildViewById(rootView, id);
      if (label7 == null) {
        break missingId;
      }

      id = R.id.label8;
      TextView label8 = ViewBindings.findChildViewById(rootView, id);
      if (label8 == null) {
        break missingId;
      }

      id = R.id.themeValue;
      TextView themeValue = ViewBindings.findChildViewById(rootView, id);
      if (themeValue == null) {
        break missingId;
      }

      // Each ad text is checked before its matching icon.
      id = R.id.removeAdText;
      TextView removeAdText = ViewBindings.findChildViewById(rootView, id);
      if (removeAdText == null) {
        break missingId;
      }

      id = R.id.iconRemoveAd;
      ImageView iconRemoveAd = ViewBindings.findChildViewById(rootView, id);
      if (iconRemoveAd == null) {
        break missingId;
      }

      id = R.id.restoreAdText;
      TextView restoreAdText = ViewBindings.findChildViewById(rootView, id);
      if (restoreAdText == null) {
        break missingId;
      }

      id = R.id.iconRestoreAd;
      ImageView iconRestoreAd = ViewBindings.findChildViewById(rootView, id);
      if (iconRestoreAd == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local is non-null.
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; many share the LinearLayout or
      // TextView type, so a misplaced one would bind a field to the wrong view without a compile
      // error.
      return new OtherBinding((LinearLayout) rootView, toolbar, otherContainer, settingsRow,
          categoriesRow, monthlyRow, reportRow, balanceRow, reportTypeTwoRow, themeRow, purchaseRow,
          restoreRow, backupRow, backupRestoreRow, helpRow, simpleCalendarRow, smartDietRow,
          memoRow, shoppingRow, qrRow, simpleTodoRow, multiTodoRow, diaryRow, label1, label2,
          label3, label4, label5, label6, label7, label8, themeValue, removeAdText, iconRemoveAd,
          restoreAdText, iconRestoreAd, versionText, adContainer);
    }
    // Reached only through a break; getResourceName maps id back to its package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries that name and is thrown before any binding exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
