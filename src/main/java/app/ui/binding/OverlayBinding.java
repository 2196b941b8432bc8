/*
 * Gives typed access to the overlay layout, whose root is a ConstraintLayout that also serves as
 * container. bind needs only one child lookup, imageView, before it builds the instance. It throws
 * a NullPointerException naming that id when the lookup fails.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

public final class OverlayBinding {
  private final ConstraintLayout rootView;

  /**
   * Same object as the root, so getRoot() and container return one ConstraintLayout.
   */
  public final ConstraintLayout container;

  public final ImageView imageView;

  private OverlayBinding(ConstraintLayout rootView, ConstraintLayout container,
      ImageView imageView) {
    this.rootView = rootView;
    this.container = container;
    this.imageView = imageView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static OverlayBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OverlayBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root is cast rather than looked up, so a non-ConstraintLayout root throws
      // ClassCastException before imageView is searched.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Both the root argument and container refer to the same object here.
      return new OverlayBinding((ConstraintLayout) rootView, container, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
