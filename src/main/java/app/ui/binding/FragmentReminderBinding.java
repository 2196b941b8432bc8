/*
 * Binds the reminder screen layout, a LinearLayout root with a toolbar, a container frame and a
 * save button. inflate builds the tree and attaches it if asked. bind then resolves the three ids
 * in order and builds the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the reminder screen. The time picker is added into pickerContainer at run time.
 */
public final class FragmentReminderBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  /**
   * Only the container itself is bound. Views added into it later are not reachable through this
   * binding's fields and need their own reference.
   */
  public final FrameLayout pickerContainer;

  public final Button saveButton;

  private FragmentReminderBinding(LinearLayout rootView, Toolbar toolbar,
      FrameLayout pickerContainer, Button saveButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.pickerContainer = pickerContainer;
    this.saveButton = saveButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The parent supplies layout parameters, and attachment happens only through addView when
   * attachToParent is true, which needs a non-null parent.
   */
  public static FragmentReminderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails on the first of toolbar, pickerContainer and saveButton that is absent, throwing
   * NullPointerException with its resource name; a root that is not a LinearLayout fails the cast
   * instead.
   */
  public static FragmentReminderBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.pickerContainer;
      FrameLayout pickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (pickerContainer == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new FragmentReminderBinding((LinearLayout) rootView, toolbar, pickerContainer,
          saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
