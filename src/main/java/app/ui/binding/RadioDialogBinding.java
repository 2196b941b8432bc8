/*
 * Holds the two RadioButtons of a choice dialog, inflated from radio_dialog with a LinearLayout
 * root; bind returns a binding only when both optionOne and optionTwo are found, and otherwise
 * throws naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the two-option choice dialog. The option texts are the choices themselves.
 */
public final class RadioDialogBinding {
  private final LinearLayout rootView;

  public final RadioButton optionOne;

  public final RadioButton optionTwo;

  private RadioDialogBinding(LinearLayout rootView, RadioButton optionOne, RadioButton optionTwo) {
    this.rootView = rootView;
    this.optionOne = optionOne;
    this.optionTwo = optionTwo;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and the layout_ attributes
   * on its root element are not applied; whoever adds the view supplies its sizing.
   */
  public static RadioDialogBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.radio_dialog, null, false));
  }

  public static RadioDialogBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.optionOne;
      RadioButton optionOne = ViewBindings.findChildViewById(rootView, id);
      if (optionOne == null) {
        break missingId;
      }

      id = R.id.optionTwo;
      RadioButton optionTwo = ViewBindings.findChildViewById(rootView, id);
      if (optionTwo == null) {
        break missingId;
      }

      return new RadioDialogBinding((LinearLayout) rootView, optionOne, optionTwo);
    }
    // Reached only through a break; if both buttons are absent, id is optionOne, since it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
