/*
 * Holds the views of a dialog with a title, two option buttons and a cancel button, inflated from
 * three_option_dialog with a LinearLayout root. inflate takes no parent and passes the tree to
 * bind. bind finds all four views in order and returns them together, or throws at the first
 * absent one with its resource name in the message.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the dialog with two options and a cancel button.
 */
public final class ThreeOptionDialogBinding {
  /**
   * Root for the caller to show; bind requires it to be a LinearLayout.
   */
  private final LinearLayout rootView;

  public final TextView title;

  public final Button optionOneButton;

  public final Button optionTwoButton;

  public final Button cancelButton;

  private ThreeOptionDialogBinding(LinearLayout rootView, TextView title, Button optionOneButton,
      Button optionTwoButton, Button cancelButton) {
    this.rootView = rootView;
    this.title = title;
    this.optionOneButton = optionOneButton;
    this.optionTwoButton = optionTwoButton;
    this.cancelButton = cancelButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ThreeOptionDialogBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root's own layout_ attributes are not turned into layout params, so
    // sizing falls to whoever adds the view.
    return bind(inflater.inflate(R.layout.three_option_dialog, null, false));
  }

  public static ThreeOptionDialogBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.optionOneButton;
      Button optionOneButton = ViewBindings.findChildViewById(rootView, id);
      if (optionOneButton == null) {
        break missingId;
      }

      id = R.id.optionTwoButton;
      Button optionTwoButton = ViewBindings.findChildViewById(rootView, id);
      if (optionTwoButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      return new ThreeOptionDialogBinding((LinearLayout) rootView, title, optionOneButton,
          optionTwoButton, cancelButton);
    }
    // Reached only through a break, when id still holds the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
