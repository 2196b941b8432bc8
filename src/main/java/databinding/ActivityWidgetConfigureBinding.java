/*
 * Gives the widget configuration screen typed access to its app bar, toolbar, message container
 * and upgrade button. inflate creates the layout with no parent and passes it to bind. bind checks
 * four ids in order and returns a binding only when all of them exist; otherwise it throws a
 * NullPointerException that names the first absent one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Views of the widget configuration screen (activity_widget_configure): app bar, toolbar, the
 * message container and the upgrade button.
 */
public final class ActivityWidgetConfigureBinding {
  private final LinearLayout rootView;

  public final AppBarLayout appBarLayout;

  public final Toolbar toolbar;

  public final LinearLayout llContainer;

  public final Button btnUpgrade;

  private ActivityWidgetConfigureBinding(LinearLayout rootView, AppBarLayout appBarLayout,
      Toolbar toolbar, LinearLayout llContainer, Button btnUpgrade) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.llContainer = llContainer;
    this.btnUpgrade = btnUpgrade;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWidgetConfigureBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_widget_configure, null, false));
  }

  public static ActivityWidgetConfigureBinding bind(View rootView) {
    // id keeps the last id tried, so after a break it identifies the missing view.
    int id;
    missingId: {
      // A view found under an id but of another class fails with ClassCastException, not with the
      // missing-view error.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      // btnUpgrade is checked last, so it is reported as missing only when the three earlier views
      // exist.
      id = R.id.btnUpgrade;
      Button btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityWidgetConfigureBinding((LinearLayout) rootView, appBarLayout, toolbar,
          llContainer, btnUpgrade);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
