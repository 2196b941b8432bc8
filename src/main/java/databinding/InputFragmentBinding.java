/*
 * Binds the sixteen required views of the input screen, from the nested scroll view down to a
 * bottom anchor view, to final fields, so callers never look views up themselves. inflate builds
 * the layout against the given parent. bind resolves each id in a fixed order and returns a
 * binding only when all are present. The first missing id stops the checks and throws a
 * NullPointerException with that id's resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the input screen: date row, amount and memo fields, category grid and the save and edit buttons.
 */
public final class InputFragmentBinding {
  private final ConstraintLayout rootView;

  public final NestedScrollView layoutNestedScroll;

  public final ConstraintLayout layoutContent;

  public final ImageView buttonPreviousDay;

  public final TextView textCurrentDate;

  public final ImageView buttonNextDay;

  public final TextView textInputType;

  public final LinearLayout viewAmountInput;

  public final EditText editAmount;

  public final TextView textCurrency;

  public final EditText editMemo;

  public final RecyclerView recyclerCategory;

  public final LinearLayout layoutEditActions;

  public final Button buttonEdit;

  public final Button buttonDelete;

  public final Button buttonSave;

  /**
   * Typed as plain View, so any view class under viewBottomAnchor passes the lookup.
   */
  public final View viewBottomAnchor;

  private InputFragmentBinding(ConstraintLayout rootView, NestedScrollView layoutNestedScroll,
      ConstraintLayout layoutContent, ImageView buttonPreviousDay, TextView textCurrentDate,
      ImageView buttonNextDay, TextView textInputType, LinearLayout viewAmountInput,
      EditText editAmount, TextView textCurrency, EditText editMemo, RecyclerView recyclerCategory,
      LinearLayout layoutEditActions, Button buttonEdit, Button buttonDelete, Button buttonSave,
      View viewBottomAnchor) {
    this.rootView = rootView;
    this.layoutNestedScroll = layoutNestedScroll;
    this.layoutContent = layoutContent;
    this.buttonPreviousDay = buttonPreviousDay;
    this.textCurrentDate = textCurrentDate;
    this.buttonNextDay = buttonNextDay;
    this.textInputType = textInputType;
    this.viewAmountInput = viewAmountInput;
    this.editAmount = editAmount;
    this.textCurrency = textCurrency;
    this.editMemo = editMemo;
    this.recyclerCategory = recyclerCategory;
    this.layoutEditActions = layoutEditActions;
    this.buttonEdit = buttonEdit;
    this.buttonDelete = buttonDelete;
    this.buttonSave = buttonSave;
    this.viewBottomAnchor = viewBottomAnchor;
  }

  /**
   * Returns the root passed to bind, the same view the binding was built from.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static InputFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; the view is added to it below when
    // attachToParent is set, and that step requires a non-null parent.
    View root = inflater.inflate(R.layout.input_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static InputFragmentBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    // The label and the missingId string below share a name without clashing, since Java keeps
    // labels apart from variables.
    missingId: {
      // Checks follow this fixed order; with several ids missing, only the earliest in this order
      // is reported.
      id = R.id.layoutNestedScroll;
      NestedScrollView layoutNestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (layoutNestedScroll == null) {
        break missingId;
      }

      // ConstraintLayout here and NestedScrollView above are cast from the generic lookup, so a
      // view of another class under the id throws ClassCastException.
      id = R.id.layoutContent;
      ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.buttonPreviousDay;
      ImageView buttonPreviousDay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPreviousDay == null) {
        break missingId;
      }

      id = R.id.textCurrentDate;
      TextView textCurrentDate = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentDate == null) {
        break missingId;
      }

      id = R.id.buttonNextDay;
      ImageView buttonNextDay = ViewBindings.findChildViewById(rootView, id);
      if (buttonNextDay == null) {
        break missingId;
      }

      id = R.id.textInputType;
      TextView textInputType = ViewBindings.findChildViewById(rootView, id);
      if (textInputType == null) {
        break missingId;
      }

      id = R.id.viewAmountInput;
      LinearLayout viewAmountInput = ViewBindings.findChildViewById(rootView, id);
      if (viewAmountInput == null) {
        break missingId;
      }

      // editAmount and editMemo are checked as EditText; the currency label between them must
      // exist too, or the binding is never built.
      id = R.id.editAmount;
      EditText editAmount = ViewBindings.findChildViewById(rootView, id);
      if (editAmount == null) {
        break missingId;
      }

      id = R.id.textCurrency;
      TextView textCurrency = ViewBindings.findChildViewById(rootView, id);
      if (textCurrency == null) {
        break missingId;
      }

      id = R.id.editMemo;
      EditText editMemo = ViewBindings.findChildViewById(rootView, id);
      if (editMemo == null) {
        break missingId;
      }

      // recyclerCategory must be a RecyclerView and is looked up like the rest; the binding does
      // not touch its adapter or layout manager.
      id = R.id.recyclerCategory;
      RecyclerView recyclerCategory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCategory == null) {
        break missingId;
      }

      // The edit-action row and its three buttons are resolved separately, so each must carry its
      // own id in the layout.
      id = R.id.layoutEditActions;
      LinearLayout layoutEditActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditActions == null) {
        break missingId;
      }

      id = R.id.buttonEdit;
      Button buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      Button buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.viewBottomAnchor;
      View viewBottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomAnchor == null) {
        break missingId;
      }

      // The root is cast only after all sixteen lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new InputFragmentBinding((ConstraintLayout) rootView, layoutNestedScroll,
          layoutContent, buttonPreviousDay, textCurrentDate, buttonNextDay, textInputType,
          viewAmountInput, editAmount, textCurrency, editMemo, recyclerCategory, layoutEditActions,
          buttonEdit, buttonDelete, buttonSave, viewBottomAnchor);
    }
    // getResourceName turns the stored id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
