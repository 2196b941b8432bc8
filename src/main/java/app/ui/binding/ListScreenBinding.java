/*
 * Gives typed access to the views of the simple list screen layout. inflate loads
 * R.layout.simple_list_screen, adds the root to the parent only on request, and passes it to bind.
 * bind requires five children, looked up in order, and throws on the first one that is absent.
 * Only a fully resolved tree yields an instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import com.fenbevik.obvito.R;

public final class ListScreenBinding {
  private final RelativeLayout rootView;

  public final AppBarLayout appBar;

  public final CoordinatorLayout coordinator;

  public final RecyclerView recyclerView;

  public final TextView emptyText;

  public final Toolbar toolbar;

  private ListScreenBinding(RelativeLayout rootView, AppBarLayout appBar,
      CoordinatorLayout coordinator, RecyclerView recyclerView, TextView emptyText,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinator = coordinator;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.toolbar = toolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ListScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached keeps layout params from a non-null parent. A true attach flag with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.simple_list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListScreenBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // Each lookup sets id first, so a missing emptyText, for example, reports R.id.emptyText even
    // though the three earlier views were found.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.listRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Five lookups have succeeded. The cast throws ClassCastException if the root of
      // R.layout.simple_list_screen is not a RelativeLayout.
      return new ListScreenBinding((RelativeLayout) rootView, appBar, coordinator, recyclerView,
          emptyText, toolbar);
    }
    // The message carries the resource name of the failing id, and getResourceName throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
