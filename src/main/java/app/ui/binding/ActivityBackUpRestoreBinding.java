/*
 * Inflates the backup and restore layout without a parent and binds its toolbar, content area and
 * two buttons by id. It throws a NullPointerException naming the first id that is absent. The
 * caller gets the root through getRoot and must attach it, because inflate adds it to no parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the backup and restore screen. mainLayout is the root itself.
 */
public final class ActivityBackUpRestoreBinding {
  private final LinearLayout rootView;

  public final LinearLayout mainLayout;

  public final Toolbar toolbar;

  public final LinearLayout llContentMainBackUp;

  public final LinearLayout backUpButton;

  public final LinearLayout restoreButton;

  private ActivityBackUpRestoreBinding(LinearLayout rootView, LinearLayout mainLayout,
      Toolbar toolbar, LinearLayout llContentMainBackUp, LinearLayout backUpButton,
      LinearLayout restoreButton) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.toolbar = toolbar;
    this.llContentMainBackUp = llContentMainBackUp;
    this.backUpButton = backUpButton;
    this.restoreButton = restoreButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityBackUpRestoreBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root's own layout_ attributes are not turned into layout params, so
    // the view's size comes from wherever the caller attaches it.
    return bind(inflater.inflate(R.layout.activity_back_up_restore, null, false));
  }

  public static ActivityBackUpRestoreBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.llContentMainBackUp;
      LinearLayout llContentMainBackUp = ViewBindings.findChildViewById(rootView, id);
      if (llContentMainBackUp == null) {
        break missingId;
      }

      id = R.id.backUpButton;
      LinearLayout backUpButton = ViewBindings.findChildViewById(rootView, id);
      if (backUpButton == null) {
        break missingId;
      }

      id = R.id.restoreButton;
      LinearLayout restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      // rootView fills both the root slot and the mainLayout slot, so that field needs no lookup
      // and cannot be missing. The cast fails if the layout's top view is not a LinearLayout.
      return new ActivityBackUpRestoreBinding((LinearLayout) rootView, (LinearLayout) rootView,
          toolbar, llContentMainBackUp, backUpButton, restoreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
