/*
 * Binds the confirmation dialog layout, a LinearLayout holding a message text plus negative and
 * positive buttons. inflate builds a detached tree with no parent, so the root's XML layout
 * parameters are not applied, and passes it to bind, which requires all three ids.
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
 * Views of the two-button confirmation dialog.
 */
public final class ConfirmDialogBinding {
  private final LinearLayout rootView;

  public final TextView message;

  public final Button negativeButton;

  public final Button positiveButton;

  private ConfirmDialogBinding(LinearLayout rootView, TextView message, Button negativeButton,
      Button positiveButton) {
    this.rootView = rootView;
    this.message = message;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ConfirmDialogBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.confirm_dialog, null, false));
  }

  /**
   * Checks message, then negativeButton, then positiveButton. A dialog layout lacking both buttons
   * reports only negativeButton, and a root that is not a LinearLayout throws ClassCastException
   * when the instance is built.
   */
  public static ConfirmDialogBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      return new ConfirmDialogBinding((LinearLayout) rootView, message, negativeButton,
          positiveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
