/*
 * Wraps one restore-list row and its radio button. inflate builds the row against the given parent
 * and attaches it only on request. bind then checks that the radio button exists and throws a
 * NullPointerException naming the id when it does not.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of one row of the restore file list.
 */
public final class FileRestoreItemBinding {
  private final LinearLayout rootView;

  public final RadioButton radioButton;

  private FileRestoreItemBinding(LinearLayout rootView, RadioButton radioButton) {
    this.rootView = rootView;
    this.radioButton = radioButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FileRestoreItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout params even when attachToParent is false; when attachToParent is
    // true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.file_restore_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FileRestoreItemBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.radioButton;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      return new FileRestoreItemBinding((LinearLayout) rootView, radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
