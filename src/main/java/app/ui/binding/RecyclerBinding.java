/*
 * Gives typed access to the recycler layout, whose LinearLayout root doubles as container. inflate
 * loads R.layout.recycler and delegates to bind. bind looks up coordinator, casts the root, then
 * looks up recyclerView. The first absent view ends the process with a NullPointerException that
 * names its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;

public final class RecyclerBinding {
  private final LinearLayout rootView;

  public final CoordinatorLayout coordinator;

  /**
   * Same object as the root, so container and getRoot() return one LinearLayout.
   */
  public final LinearLayout container;

  public final RecyclerView recyclerView;

  private RecyclerBinding(LinearLayout rootView, CoordinatorLayout coordinator,
      LinearLayout container, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.container = container;
    this.recyclerView = recyclerView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecyclerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      // The cast falls between the two lookups. A non-LinearLayout root throws ClassCastException
      // after coordinator is found but before recyclerView is checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as container.
      return new RecyclerBinding((LinearLayout) rootView, coordinator, container, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
