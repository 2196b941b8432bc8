/*
 * Binds the header_container layout: a RelativeLayout root holding a segment header view and a
 * frame container. bind looks both up once and keeps them as non-null final fields. inflate
 * creates the layout and hands its root to bind, which throws with the resource name of the first
 * of the two ids it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenbevik.obvito.ui.views.HeaderCustomSegmentView;

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

public final class HeaderContainerBinding {
    private final RelativeLayout rootView;

    public final HeaderCustomSegmentView segmentHeader;

    public final FrameLayout frameContainer;

    private HeaderContainerBinding(
            RelativeLayout rootView,
            HeaderCustomSegmentView segmentHeader,
            FrameLayout frameContainer) {
        this.rootView = rootView;
        this.segmentHeader = segmentHeader;
        this.frameContainer = frameContainer;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * There is no single-argument overload here; pass a null parent with attachToParent false to
     * get an unattached root, and a non-null parent whenever attachToParent is true.
     */
    public static HeaderContainerBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.header_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HeaderContainerBinding bind(View rootView) {
        int id;
        // segment_header is checked before frame_container, so when both are missing the exception
        // names segment_header.
        missingId: {
            id = R.id.segment_header;
            HeaderCustomSegmentView segmentHeader = (HeaderCustomSegmentView) ViewBindings.findChildViewById(rootView, id);
            if (segmentHeader == null) {
                break missingId;
            }

            id = R.id.frame_container;
            FrameLayout frameContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            return new HeaderContainerBinding(
                    (RelativeLayout) rootView,
                    segmentHeader,
                    frameContainer);
        }
        // 缺少必需控件：报告其资源名
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
