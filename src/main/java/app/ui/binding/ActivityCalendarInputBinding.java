/*
 * Inflates the calendar input layout without a parent and checks that both containers exist before
 * building the binding. A missing container ends in a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

/**
 * Views of the calendar input screen: the fragment host (id layout_input) and the banner container.
 */
public final class ActivityCalendarInputBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout fragmentContainer;

  public final FrameLayout adContainer;

  private ActivityCalendarInputBinding(ConstraintLayout rootView, FrameLayout fragmentContainer,
      FrameLayout adContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.adContainer = adContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityCalendarInputBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_calendar_input, null, false));
  }

  public static ActivityCalendarInputBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      // Renaming the id in the layout means changing this lookup, since the field name
      // fragmentContainer does not follow the id.
      id = R.id.layout_input;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so a different top view in the
      // layout raises ClassCastException here.
      return new ActivityCalendarInputBinding((ConstraintLayout) rootView, fragmentContainer,
          adContainer);
    }
    // The numeric id left by the failed lookup is resolved to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
