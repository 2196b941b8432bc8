/*
 * Resolves the backup screen's toolbar, encoding text and export button from its layout into final
 * fields. inflate creates the layout against the parent and attaches it only when asked. bind
 * checks the three ids in order, returning the binding only when all are found and otherwise
 * throwing a NullPointerException with the name of the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the backup screen: the file encoding and the export button.
 */
public final class FragmentBackupBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final TextView encodingInput;

  public final Button exportButton;

  private FragmentBackupBinding(LinearLayout rootView, Toolbar toolbar, TextView encodingInput,
      Button exportButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.encodingInput = encodingInput;
    this.exportButton = exportButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentBackupBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but without attaching lets the parent supply layout params;
    // addView below then attaches only when asked, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentBackupBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.encodingInput;
      // encodingInput is looked up as a TextView; a view of another class under this id throws
      // ClassCastException here.
      TextView encodingInput = ViewBindings.findChildViewById(rootView, id);
      if (encodingInput == null) {
        break missingId;
      }

      id = R.id.exportButton;
      Button exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      return new FragmentBackupBinding((LinearLayout) rootView, toolbar, encodingInput,
          exportButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
