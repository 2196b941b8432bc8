/*
 * Binds the first-launch setup layout to final fields: it either inflates the layout or wraps an
 * existing tree. bind then resolves eleven ids in a fixed order and builds the binding only when
 * all are present. The root FrameLayout serves as both rootView and mainContainer without a
 * lookup, so that field can never be the cause of a failure. The first missing id stops the checks
 * and ends in a NullPointerException that names it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Views of the first-launch setup screen (activity_tutorial): the root mainContainer, app bar,
 * the start-day and theme rows, the save bar and the container the setting fragments open in.
 */
public final class ActivityTutorialBinding {
  private final FrameLayout rootView;

  public final FrameLayout mainContainer;

  public final AppBarLayout appBarLayout;

  public final Toolbar toolbar;

  public final LinearLayout rootContainer;

  public final LinearLayout llMain;

  public final LinearLayout layoutDayOfMonth;

  public final TextView tvDayOfMonth;

  public final LinearLayout layoutChangeTheme;

  public final TextView tvThemeName;

  public final FrameLayout layoutButtonSave;

  public final Button buttonSave;

  public final FrameLayout fragmentContainer;

  private ActivityTutorialBinding(FrameLayout rootView, AppBarLayout appBarLayout, Toolbar toolbar, LinearLayout rootContainer, LinearLayout llMain, LinearLayout layoutDayOfMonth, TextView tvDayOfMonth, LinearLayout layoutChangeTheme, TextView tvThemeName, FrameLayout layoutButtonSave, Button buttonSave, FrameLayout fragmentContainer) {
    this.rootView = rootView;
    // mainContainer takes the root directly; the constructor has no parameter for it.
    this.mainContainer = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.rootContainer = rootContainer;
    this.llMain = llMain;
    this.layoutDayOfMonth = layoutDayOfMonth;
    this.tvDayOfMonth = tvDayOfMonth;
    this.layoutChangeTheme = layoutChangeTheme;
    this.tvThemeName = tvThemeName;
    this.layoutButtonSave = layoutButtonSave;
    this.buttonSave = buttonSave;
    this.fragmentContainer = fragmentContainer;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityTutorialBinding inflate(LayoutInflater inflater) {
    // No parent is passed, so the root comes back detached and its layout params are left for
    // whoever adds it.
    return bind(inflater.inflate(R.layout.activity_tutorial, null, false));
  }

  public static ActivityTutorialBinding bind(View rootView) {
    // Holds the id of the lookup in progress, so after an early break it names the view that was
    // missing.
    int id;
    missingId: {
      // Each lookup sets id first, then breaks out of the block on null, so later views are never
      // searched once one is absent.
      id = R.id.appBarLayout;
      // A view with this id but another class fails with ClassCastException at the assignment,
      // since the generic lookup casts to the declared type.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.rootContainer;
      LinearLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.llMain;
      LinearLayout llMain = ViewBindings.findChildViewById(rootView, id);
      if (llMain == null) {
        break missingId;
      }

      id = R.id.layoutDayOfMonth;
      LinearLayout layoutDayOfMonth = ViewBindings.findChildViewById(rootView, id);
      if (layoutDayOfMonth == null) {
        break missingId;
      }

      id = R.id.tvDayOfMonth;
      TextView tvDayOfMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvDayOfMonth == null) {
        break missingId;
      }

      id = R.id.layoutChangeTheme;
      LinearLayout layoutChangeTheme = ViewBindings.findChildViewById(rootView, id);
      if (layoutChangeTheme == null) {
        break missingId;
      }

      id = R.id.tvThemeName;
      TextView tvThemeName = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeName == null) {
        break missingId;
      }

      id = R.id.layoutButtonSave;
      FrameLayout layoutButtonSave = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtonSave == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      // fragmentContainer is checked last, so a layout lacking only this view still fails, after
      // all ten earlier lookups have succeeded.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ActivityTutorialBinding((FrameLayout) rootView, appBarLayout, toolbar, rootContainer, llMain, layoutDayOfMonth, tvDayOfMonth, layoutChangeTheme, tvThemeName, layoutButtonSave, buttonSave, fragmentContainer);
    }
    // The message uses the full resource name, in package:type/entry form, of the id left by the
    // last lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
