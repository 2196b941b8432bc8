/*
 * Binds the list_screen layout to seven views, each held in a public final field: an app bar, a
 * button, a coordinator, a row layout, a recycler view, a text view and a toolbar. inflate creates
 * the layout and passes its root to bind. bind looks the views up in that order and throws with
 * the resource name of the first one absent, so no instance ever holds a null field. The root must
 * also be a RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding2 {
    private final RelativeLayout rootView;

    public final AppBarLayout appBar;

    /**
     * Bound to id button, the same id the entry form uses for its confirm button; each lookup
     * searches only under its own rootView, so the two layouts do not interfere.
     */
    public final Button actionButton;

    public final CoordinatorLayout coordinator;

    /**
     * Bound to id row_one, not an id named after this field, so renaming the id in the layout
     * means changing that lookup in bind.
     */
    public final LinearLayout contentLayout;

    public final RecyclerView recyclerView;

    public final TextView emptyText;

    public final Toolbar toolbar;

    private ListScreenBinding2(
            RelativeLayout rootView,
            AppBarLayout appBar,
            Button actionButton,
            CoordinatorLayout coordinator,
            LinearLayout contentLayout,
            RecyclerView recyclerView,
            TextView emptyText,
            Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.actionButton = actionButton;
        this.coordinator = coordinator;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
        this.toolbar = toolbar;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ListScreenBinding2 inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Giving parent with attachToRoot false builds layout params from parent while returning
        // the inflated root rather than parent; attaching happens below and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.list_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListScreenBinding2 bind(View rootView) {
        int id;
        // id keeps the first failing value: a layout lacking both recycler_view and toolbar
        // reports recycler_view, the fifth of the seven checks.
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.button;
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.coordinator;
            CoordinatorLayout coordinator = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
            if (coordinator == null) {
                break missingId;
            }

            id = R.id.row_one;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.empty_text;
            TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The rootView cast runs only after all seven lookups succeeded and throws
            // ClassCastException for a root that is not a RelativeLayout.
            return new ListScreenBinding2(
                    (RelativeLayout) rootView,
                    appBar,
                    actionButton,
                    coordinator,
                    contentLayout,
                    recyclerView,
                    emptyText,
                    toolbar);
        }
        // 缺少必需控件：报告其资源名
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
