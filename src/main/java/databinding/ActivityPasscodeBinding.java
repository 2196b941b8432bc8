/*
 * Turns the passcode layout into a binding with one final field per required view, so callers
 * reach the toolbar, message, the four digit fields, the note and the error text without their own
 * lookups. inflate creates the tree and passes it to bind, which resolves nine ids in a fixed
 * order. It throws on the first id that is absent, so a binding is only ever returned with every
 * field set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the passcode screen. rootPasscodeActivity is the root itself.
 */
public final class ActivityPasscodeBinding {
  private final LinearLayout rootView;

  public final LinearLayout rootPasscodeActivity;

  public final Toolbar toolbar;

  public final TextView tvPassCodeMessage;

  public final LinearLayout llPassCode;

  public final EditText etPassCode1;

  public final EditText etPassCode2;

  public final EditText etPassCode3;

  public final EditText etPassCode4;

  public final TextView tvPassCodeNote;

  public final TextView tvPassCodeError;

  private ActivityPasscodeBinding(LinearLayout rootView, LinearLayout rootPasscodeActivity,
      Toolbar toolbar, TextView tvPassCodeMessage, LinearLayout llPassCode, EditText etPassCode1,
      EditText etPassCode2, EditText etPassCode3, EditText etPassCode4, TextView tvPassCodeNote,
      TextView tvPassCodeError) {
    this.rootView = rootView;
    this.rootPasscodeActivity = rootPasscodeActivity;
    this.toolbar = toolbar;
    this.tvPassCodeMessage = tvPassCodeMessage;
    this.llPassCode = llPassCode;
    this.etPassCode1 = etPassCode1;
    this.etPassCode2 = etPassCode2;
    this.etPassCode3 = etPassCode3;
    this.etPassCode4 = etPassCode4;
    this.tvPassCodeNote = tvPassCodeNote;
    this.tvPassCodeError = tvPassCodeError;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityPasscodeBinding inflate(LayoutInflater inflater) {
    // No parent is passed, so the root's layout params are not resolved here.
    return bind(inflater.inflate(R.layout.activity_passcode, null, false));
  }

  public static ActivityPasscodeBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    // Java keeps labels apart from variables, so this label and the missingId string below do not
    // clash.
    missingId: {
      id = R.id.toolbar;
      // findChildViewById is generic, so a view of another class under this id fails with
      // ClassCastException at this assignment instead of the NullPointerException below.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvPassCodeMessage;
      TextView tvPassCodeMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPassCodeMessage == null) {
        break missingId;
      }

      id = R.id.llPassCode;
      LinearLayout llPassCode = ViewBindings.findChildViewById(rootView, id);
      if (llPassCode == null) {
        break missingId;
      }

      // The four digit fields are resolved one after another; the error message names whichever of
      // them is missing first.
      id = R.id.etPassCode1;
      EditText etPassCode1 = ViewBindings.findChildViewById(rootView, id);
      if (etPassCode1 == null) {
        break missingId;
      }

      id = R.id.etPassCode2;
      EditText etPassCode2 = ViewBindings.findChildViewById(rootView, id);
      if (etPassCode2 == null) {
        break missingId;
      }

      id = R.id.etPassCode3;
      EditText etPassCode3 = ViewBindings.findChildViewById(rootView, id);
      if (etPassCode3 == null) {
        break missingId;
      }

      id = R.id.etPassCode4;
      EditText etPassCode4 = ViewBindings.findChildViewById(rootView, id);
      if (etPassCode4 == null) {
        break missingId;
      }

      id = R.id.tvPassCodeNote;
      TextView tvPassCodeNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPassCodeNote == null) {
        break missingId;
      }

      id = R.id.tvPassCodeError;
      TextView tvPassCodeError = ViewBindings.findChildViewById(rootView, id);
      if (tvPassCodeError == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after every lookup has
      // already succeeded.
      return new ActivityPasscodeBinding((LinearLayout) rootView, (LinearLayout) rootView, toolbar,
          tvPassCodeMessage, llPassCode, etPassCode1, etPassCode2, etPassCode3, etPassCode4,
          tvPassCodeNote, tvPassCodeError);
    }
    // getResourceName gives the full package:type/entry name of the failing id, so the message
    // shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
