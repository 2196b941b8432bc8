/*
 * Binds the search_list layout, an app bar with a search field and icon, filter and sort rows, a
 * result list and a toolbar, to typed fields. inflate builds the tree from the layout and calls
 * bind, which finds seven required descendants in order and uses the root itself as contentLayout.
 * A missing id ends the lookups with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

public final class SearchListBinding {
    /**
     * Set from the same object as contentLayout, so getRoot() and contentLayout always refer to
     * one view.
     */
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    /**
     * bind attaches no listener to the EditText or to any other view.
     */
    @NonNull
    public final EditText edtSearch;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final LinearLayout filterLayout;

    @NonNull
    public final LinearLayout sortLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView resultList;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Parameter order follows the lookups in bind, with contentLayout passed in both the first and
     * seventh place.
     */
    private SearchListBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull EditText edtSearch, @NonNull ImageView searchIcon, @NonNull LinearLayout filterLayout,
            @NonNull LinearLayout sortLayout, @NonNull ConstraintLayout contentLayout,
            @NonNull RecyclerView resultList,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.edtSearch = edtSearch;
        this.searchIcon = searchIcon;
        this.filterLayout = filterLayout;
        this.sortLayout = sortLayout;
        this.contentLayout = contentLayout;
        this.resultList = resultList;
        this.toolbar = toolbar;
    }

    /**
     * As in the other bindings, id tracks the lookup in progress; if appBar and edtSearch are
     * found but R.id.searchIcon is not, the message names R.id.searchIcon.
     */
    public static @NonNull SearchListBinding bind(@NonNull View view) {
        int id = R.id.appBar;
        AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(view, id);
        if (appBar != null) {
            id = R.id.edtSearch;
            EditText edtSearch = (EditText) ViewBindings.findChildViewById(view, id);
            if (edtSearch != null) {
                id = R.id.searchIcon;
                ImageView searchIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                if (searchIcon != null) {
                    id = R.id.filterLayout;
                    LinearLayout filterLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (filterLayout != null) {
                        id = R.id.sortLayout;
                        LinearLayout sortLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                        if (sortLayout != null) {
                            // No lookup happens here, so id still holds R.id.sortLayout. The cast
                            // throws ClassCastException if the layout root is not a
                            // ConstraintLayout.
                            ConstraintLayout contentLayout = (ConstraintLayout) view;
                            id = R.id.resultList;
                            RecyclerView resultList = (RecyclerView) ViewBindings.findChildViewById(view, id);
                            if (resultList != null) {
                                // The toolbar comes from R.id.searchToolbar, not the
                                // R.id.toolbar that the other bindings use.
                                id = R.id.searchToolbar;
                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                if (toolbar != null) {
                                    // Reached only after all seven lookups succeed; contentLayout
                                    // was cast from view before resultList, so a root that is not
                                    // a ConstraintLayout fails before the last two lookups run.
                                    return new SearchListBinding(contentLayout, appBar, edtSearch, searchIcon, filterLayout, sortLayout, 
                                    contentLayout, resultList, toolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full name of the id that failed, used as the message of the
        // NullPointerException.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull SearchListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with false returns the new root rather than parent, which bind needs; the root
        // is added by hand when attachToParent is true, and then parent must not be null.
        View root = inflater.inflate(R.layout.search_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root ConstraintLayout, the same object held in contentLayout.
     */
    public @NonNull ConstraintLayout getRoot() {
        return rootView;
    }
}
