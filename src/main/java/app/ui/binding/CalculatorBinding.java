/*
 * Binds the calculator keypad layout: a FrameLayout root holding the calculator container, an
 * included header, and keys for digits, operators, delete, clear and OK. inflate builds the tree
 * from the calculator layout, attaches it if asked, and then binds it. bind walks the required ids
 * in a fixed order and builds the instance. The header is held as a nested CalculatorHeaderBinding
 * rather than a plain view, so binding this layout also binds the header's own views and can fail
 * on them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the calculator keypad. header is the included calculator_header layout.
 */
public final class CalculatorBinding {
  /**
   * Root of the keypad tree, returned by getRoot; bind casts the passed view to FrameLayout only
   * after every lookup succeeds.
   */
  private final FrameLayout rootView;

  public final ConstraintLayout calculatorLayout;

  /**
   * Nested binding for the included header. Its views are reached as header.textClose and so on,
   * and its root is the view found under the header id.
   */
  public final CalculatorHeaderBinding header;

  public final LinearLayout keypadLayout;

  /**
   * button0 to button9 and button00 are separate views, and bind requires each one, so removing
   * any key from the layout makes binding throw.
   */
  public final TextView button0;

  public final TextView button1;

  public final TextView button2;

  public final TextView button3;

  public final TextView button4;

  public final TextView button5;

  public final TextView button6;

  public final TextView button7;

  public final TextView button8;

  public final TextView button9;

  public final TextView button00;

  public final TextView buttonPlus;

  public final TextView buttonMinus;

  public final TextView buttonMulti;

  public final TextView buttonDiv;

  public final TextView buttonDelete;

  public final TextView buttonClear;

  public final TextView buttonOk;

  private CalculatorBinding(FrameLayout rootView, ConstraintLayout calculatorLayout,
      CalculatorHeaderBinding header, LinearLayout keypadLayout, TextView button0, TextView button1,
      TextView button2, TextView button3, TextView button4, TextView button5, TextView button6,
      TextView button7, TextView button8, TextView button9, TextView button00, TextView buttonPlus,
      TextView buttonMinus, TextView buttonMulti, TextView buttonDiv, TextView buttonDelete,
      TextView buttonClear, TextView buttonOk) {
    this.rootView = rootView;
    this.calculatorLayout = calculatorLayout;
    this.header = header;
    this.keypadLayout = keypadLayout;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.button00 = button00;
    this.buttonPlus = buttonPlus;
    this.buttonMinus = buttonMinus;
    this.buttonMulti = buttonMulti;
    this.buttonDiv = buttonDiv;
    this.buttonDelete = buttonDelete;
    this.buttonClear = buttonClear;
    this.buttonOk = buttonOk;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is given to the inflater only for layout parameters, with attach always false. The
   * root is added to parent afterwards, and only when attachToParent is true; in that case a null
   * parent fails at addView. Either way the tree is bound before it is returned.
   */
  public static CalculatorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.calculator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout containing every id below. The first absent id ends the block
   * and is reported, and later ids are not looked up.
   */
  public static CalculatorBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.calculatorLayout;
      ConstraintLayout calculatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (calculatorLayout == null) {
        break missingId;
      }

      id = R.id.header;
      // Looked up as a plain View because the type of the included layout's root is decided by
      // that layout; the nested bind casts it.
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      // Binding the header here checks its seven required children before any keypad lookup runs.
      // A header missing one of them throws from CalculatorHeaderBinding.bind with that child's
      // id, not with an id from this layout.
      CalculatorHeaderBinding header = CalculatorHeaderBinding.bind(headerView);

      id = R.id.keypadLayout;
      LinearLayout keypadLayout = ViewBindings.findChildViewById(rootView, id);
      if (keypadLayout == null) {
        break missingId;
      }

      id = R.id.button0;
      TextView button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button1;
      TextView button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      TextView button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      TextView button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      TextView button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      TextView button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      TextView button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      TextView button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      TextView button8 = ViewBindings.findChildViewById(rootView, id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      TextView button9 = ViewBindings.findChildViewById(rootView, id);
      if (button9 == null) {
        break missingId;
      }

      id = R.id.button00;
      TextView button00 = ViewBindings.findChildViewById(rootView, id);
      if (button00 == null) {
        break missingId;
      }

      id = R.id.buttonPlus;
      TextView buttonPlus = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlus == null) {
        break missingId;
      }

      id = R.id.buttonMinus;
      TextView buttonMinus = ViewBindings.findChildViewById(rootView, id);
      if (buttonMinus == null) {
        break missingId;
      }

      id = R.id.buttonMulti;
      TextView buttonMulti = ViewBindings.findChildViewById(rootView, id);
      if (buttonMulti == null) {
        break missingId;
      }

      id = R.id.buttonDiv;
      TextView buttonDiv = ViewBindings.findChildViewById(rootView, id);
      if (buttonDiv == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      TextView buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonClear;
      TextView buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      TextView buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a root of the wrong type with
      // every child present throws ClassCastException here rather than the missing-view error.
      return new CalculatorBinding((FrameLayout) rootView, calculatorLayout, header, keypadLayout,
          button0, button1, button2, button3, button4, button5, button6, button7, button8, button9,
          button00, buttonPlus, buttonMinus, buttonMulti, buttonDiv, buttonDelete, buttonClear,
          buttonOk);
    }
    // Reached only by a break, with id still holding the failed lookup; for example, a layout
    // lacking buttonOk reports a name ending in id/buttonOk. A failure inside the header's bind
    // never gets here, since that bind throws on its own.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
