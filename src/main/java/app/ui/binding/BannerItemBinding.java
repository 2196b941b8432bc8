/*
 * Binds the banner_item layout to typed fields. inflate turns the layout into a view tree, and
 * bind then finds ten required descendants by id, casts each to its declared widget type and hands
 * them with the root to a private constructor. The lookups run in a fixed order and stop at the
 * first id that finds nothing, which ends in an exception naming that id. The finished object only
 * holds the found views; it keeps no other state and does no lookups after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

public final class BannerItemBinding {
    /**
     * The root of the bound tree, kept private and returned by getRoot; bind takes it as the view
     * passed in, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgBack;

    @NonNull
    public final ImageView imgRight;

    @NonNull
    public final LinearLayout llExp;

    @NonNull
    public final LinearLayout llInc;

    @NonNull
    public final LinearLayout rowThree;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    /**
     * viewBottomExp and viewBottomInc stay plain Views, so a view of any type under their ids is
     * accepted.
     */
    @NonNull
    public final View viewBottomExp;

    @NonNull
    public final View viewBottomInc;

    private BannerItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgBack,
            @NonNull ImageView imgRight, @NonNull LinearLayout llExp,
            @NonNull LinearLayout llInc, @NonNull LinearLayout rowThree, @NonNull TextView labelOne,
            @NonNull TextView labelTwo, @NonNull TextView labelThree,
            @NonNull View viewBottomExp, @NonNull View viewBottomInc) {
        this.rootView = rootView;
        this.imgBack = imgBack;
        this.imgRight = imgRight;
        this.llExp = llExp;
        this.llInc = llInc;
        this.rowThree = rowThree;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.viewBottomExp = viewBottomExp;
        this.viewBottomInc = viewBottomInc;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each step stores its id in id before the lookup, so when a lookup returns null the nesting
     * falls through with id still naming that view. For example, if imgBack is found but imgRight
     * is not, id is R.id.imgRight when control reaches the throw. A view found under the right id
     * but of another type throws ClassCastException at its cast instead.
     */
    public static @NonNull BannerItemBinding bind(@NonNull View view) {
        int id = R.id.imgBack;
        ImageView imgBack = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imgBack != null) {
            id = R.id.imgRight;
            ImageView imgRight = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imgRight != null) {
                // The rows use the banner ids R.id.bannerRowOne to R.id.bannerRowThree, not the
                // R.id.rowTwo and R.id.rowThree ids that ExpenseSummaryBinding reads.
                id = R.id.bannerRowOne;
                LinearLayout llExp = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (llExp != null) {
                    id = R.id.bannerRowTwo;
                    LinearLayout llInc = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (llInc != null) {
                        id = R.id.bannerRowThree;
                        LinearLayout rowThree = (LinearLayout) ViewBindings.findChildViewById(view, id);
                        if (rowThree != null) {
                            id = R.id.labelOne;
                            TextView labelOne = (TextView) ViewBindings.findChildViewById(view, id);
                            if (labelOne != null) {
                                id = R.id.labelTwo;
                                TextView labelTwo = (TextView) ViewBindings.findChildViewById(view, id);
                                if (labelTwo != null) {
                                    id = R.id.labelThree;
                                    TextView labelThree = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (labelThree != null) {
                                        id = R.id.viewBottomExp;
                                        View viewBottomExp = ViewBindings.findChildViewById(view, id);
                                        if (viewBottomExp != null) {
                                            id = R.id.viewBottomInc;
                                            View viewBottomInc = ViewBindings.findChildViewById(view, id);
                                            if (viewBottomInc != null) {
                                                // The root cast throws ClassCastException if view is
                                                // not a ConstraintLayout; it runs only after all ten
                                                // children were found.
                                                return new BannerItemBinding((ConstraintLayout) view, imgBack,
                                                        imgRight, llExp, llInc, rowThree, labelOne, labelTwo,
                                                        labelThree, viewBottomExp, viewBottomInc);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name, so the message shows a
        // readable id rather than a number.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull BannerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with false makes inflate return the layout's own root rather than parent,
        // while parent still supplies layout params for it; adding the root afterwards gives the
        // same tree. When attachToParent is true, parent must not be null, since addView is called
        // on it.
        View root = inflater.inflate(R.layout.banner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
