/*
 * Gives typed access to the segment header layout. inflate loads R.layout.segment_header, attaches
 * it to the parent only on request, and passes the root to bind. bind requires two children,
 * segmentView and then contentContainer. It builds an instance only when both are found, and
 * otherwise throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.ui.views.HeaderCustomSegmentView;

import com.fenbevik.obvito.R;

public final class SegmentHeaderBinding {
  private final RelativeLayout rootView;

  public final HeaderCustomSegmentView segmentView;

  public final FrameLayout contentContainer;

  private SegmentHeaderBinding(RelativeLayout rootView, HeaderCustomSegmentView segmentView,
      FrameLayout contentContainer) {
    this.rootView = rootView;
    this.segmentView = segmentView;
    this.contentContainer = contentContainer;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static SegmentHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // A non-null parent supplies layout params even though the root stays detached. Passing true
    // for attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.segment_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SegmentHeaderBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // segmentView is checked first, so if both views are absent the message names
    // R.id.segmentView.
    missingId: {
      id = R.id.segmentView;
      HeaderCustomSegmentView segmentView = ViewBindings.findChildViewById(rootView, id);
      if (segmentView == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a RelativeLayout, and runs
      // only after both lookups succeed.
      return new SegmentHeaderBinding((RelativeLayout) rootView, segmentView, contentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
