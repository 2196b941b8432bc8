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

import res.IdRes;
import res.LayoutIds;
import y2.a_2;

/**
 * Typed references to the search list layout: eight views, all required.
 */
public final class SearchListBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final EditText searchInput;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final LinearLayout filterLayout;

    @NonNull
    public final LinearLayout sortLayout;

    /**
     * This is the root view itself, not a child. bind assigns the bound view both here and to
     * rootView, so contentLayout and getRoot() return the same object.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RecyclerView resultList;

    @NonNull
    public final Toolbar toolbar;

    private SearchListBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull EditText searchInput, @NonNull ImageView searchIcon, @NonNull LinearLayout filterLayout,
            @NonNull LinearLayout sortLayout, @NonNull ConstraintLayout contentLayout,
            @NonNull RecyclerView resultList,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.searchInput = searchInput;
        this.searchIcon = searchIcon;
        this.filterLayout = filterLayout;
        this.sortLayout = sortLayout;
        this.contentLayout = contentLayout;
        this.resultList = resultList;
        this.toolbar = toolbar;
    }

    public static @NonNull SearchListBinding bind(@NonNull View view) {
        int id = IdRes.appBar;
        AppBarLayout appBar = (AppBarLayout) a_2.a(view, id);
        if (appBar != null) {
            id = IdRes.searchInput;
            EditText searchInput = (EditText) a_2.a(view, id);
            if (searchInput != null) {
                id = IdRes.searchIcon;
                ImageView searchIcon = (ImageView) a_2.a(view, id);
                if (searchIcon != null) {
                    id = IdRes.filterLayout;
                    LinearLayout filterLayout = (LinearLayout) a_2.a(view, id);
                    if (filterLayout != null) {
                        id = IdRes.sortLayout;
                        LinearLayout sortLayout = (LinearLayout) a_2.a(view, id);
                        if (sortLayout != null) {
                            // No lookup happens here, so id still holds IdRes.sortLayout. The cast
                            // throws ClassCastException if the layout root is not a
                            // ConstraintLayout.
                            ConstraintLayout contentLayout = (ConstraintLayout) view;
                            id = IdRes.resultList;
                            RecyclerView resultList = (RecyclerView) a_2.a(view, id);
                            if (resultList != null) {
                                // The toolbar comes from IdRes.searchToolbar, not the
                                // IdRes.toolbar that the other bindings use.
                                id = IdRes.searchToolbar;
                                Toolbar toolbar = (Toolbar) a_2.a(view, id);
                                if (toolbar != null) {
                                    return new SearchListBinding(contentLayout, appBar, searchInput, searchIcon, filterLayout, sortLayout, 
                                    contentLayout, resultList, toolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id names the lookup that returned null.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull SearchListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.searchList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public @NonNull ConstraintLayout getRoot() {
        return rootView;
    }
}
