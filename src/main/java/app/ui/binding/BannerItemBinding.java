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

import res.IdRes;
import res.LayoutIds;
import y2.a_2;

/**
 * Typed references to the banner item layout: ten required children under a ConstraintLayout root.
 */
public final class BannerItemBinding {
    /**
     * Set from the view passed to bind, after its cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final LinearLayout rowOne;

    @NonNull
    public final LinearLayout rowTwo;

    @NonNull
    public final LinearLayout rowThree;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    /**
     * dividerOne and dividerTwo stay plain Views, so a view of any type under their ids is
     * accepted.
     */
    @NonNull
    public final View dividerOne;

    @NonNull
    public final View dividerTwo;

    private BannerItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView leftIcon,
            @NonNull ImageView rightIcon, @NonNull LinearLayout rowOne,
            @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree, @NonNull TextView labelOne,
            @NonNull TextView labelTwo, @NonNull TextView labelThree,
            @NonNull View dividerOne, @NonNull View dividerTwo) {
        this.rootView = rootView;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.dividerOne = dividerOne;
        this.dividerTwo = dividerTwo;
    }

    /**
     * Stops at the first child whose lookup returns null and reports it by resource name. The root
     * must be a ConstraintLayout; another type throws ClassCastException at the final cast.
     */
    public static @NonNull BannerItemBinding bind(@NonNull View view) {
        int id = IdRes.leftIcon;
        ImageView leftIcon = (ImageView) a_2.a(view, id);
        if (leftIcon != null) {
            id = IdRes.rightIcon;
            ImageView rightIcon = (ImageView) a_2.a(view, id);
            if (rightIcon != null) {
                // The rows use the banner ids IdRes.bannerRowOne to IdRes.bannerRowThree, not the
                // IdRes.rowTwo and IdRes.rowThree ids that ExpenseSummaryBinding reads.
                id = IdRes.bannerRowOne;
                LinearLayout rowOne = (LinearLayout) a_2.a(view, id);
                if (rowOne != null) {
                    id = IdRes.bannerRowTwo;
                    LinearLayout rowTwo = (LinearLayout) a_2.a(view, id);
                    if (rowTwo != null) {
                        id = IdRes.bannerRowThree;
                        LinearLayout rowThree = (LinearLayout) a_2.a(view, id);
                        if (rowThree != null) {
                            id = IdRes.labelOne;
                            TextView labelOne = (TextView) a_2.a(view, id);
                            if (labelOne != null) {
                                id = IdRes.labelTwo;
                                TextView labelTwo = (TextView) a_2.a(view, id);
                                if (labelTwo != null) {
                                    id = IdRes.labelThree;
                                    TextView labelThree = (TextView) a_2.a(view, id);
                                    if (labelThree != null) {
                                        id = IdRes.dividerOne;
                                        View dividerOne = a_2.a(view, id);
                                        if (dividerOne != null) {
                                            id = IdRes.dividerTwo;
                                            View dividerTwo = a_2.a(view, id);
                                            if (dividerTwo != null) {
                                                return new BannerItemBinding((ConstraintLayout) view, leftIcon,
                                                        rightIcon, rowOne, rowTwo, rowThree, labelOne, labelTwo,
                                                        labelThree, dividerOne, dividerTwo);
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
        // id is the last one tried, which is the missing one.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without attaching so the root gets layout params for parent. When attachToParent is
     * true, the root is then added to parent before bind checks its children.
     */
    public static @NonNull BannerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.bannerItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
