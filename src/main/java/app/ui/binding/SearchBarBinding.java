/*
 * Binds the search_bar layout to its app bar, search input, toolbar and title text; its root is a
 * LinearLayout rather than the RelativeLayout used by the other bindings. inflate creates the
 * layout and hands the root to bind. bind looks the four views up in order and throws with the
 * resource name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

public final class SearchBarBinding {
    /**
     * Typed LinearLayout, so getRoot returns LinearLayout and the final cast in bind requires that
     * type, throwing ClassCastException otherwise.
     */
    private final LinearLayout rootView;

    public final AppBarLayout appBar;

    public final EditText searchInput;

    public final Toolbar toolbar;

    /**
     * Looked up under id toolbar_title, not title_text as in the entry form binding.
     */
    public final TextView titleText;

    private SearchBarBinding(
            LinearLayout rootView,
            AppBarLayout appBar,
            EditText searchInput,
            Toolbar toolbar,
            TextView titleText) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.searchInput = searchInput;
        this.toolbar = toolbar;
        this.titleText = titleText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SearchBarBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // As in the other bindings, parent only supplies layout params here; when attachToParent
        // is true it must be non-null for addView.
        View root = inflater.inflate(R.layout.search_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SearchBarBinding bind(View rootView) {
        int id;
        // If search_input and toolbar_title are both missing, id still holds search_input when the
        // block is left, so the message names it.
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.search_input;
            EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbar_title;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new SearchBarBinding(
                    (LinearLayout) rootView,
                    appBar,
                    searchInput,
                    toolbar,
                    titleText);
        }
        // 缺少必需控件：报告其资源名
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
