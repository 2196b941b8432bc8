/*
 * Inflates or wraps the main screen layout and resolves its two required child views into final
 * fields, failing as soon as either is absent. inflate builds the view tree and hands it to bind,
 * which looks up bottom_navigation and then ad_container and only then builds the binding. A
 * missing id ends in a NullPointerException that names that id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Views of the main screen: fragment_container, the banner container and the bottom navigation.
 */
public final class ActivityMainBinding {
  private final ConstraintLayout rootView;

  public final BottomNavigationView bottomNavigation;

  public final FrameLayout adContainer;

  private ActivityMainBinding(ConstraintLayout rootView, BottomNavigationView bottomNavigation,
      FrameLayout adContainer) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.adContainer = adContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root comes back detached and its layout params are left for whoever
   * adds it.
   */
  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  public static ActivityMainBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNavigation, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
