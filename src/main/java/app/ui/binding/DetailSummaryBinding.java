package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import res.IdRes;
import res.LayoutIds;
import y2.a_2;

/**
 * Typed references to the detail summary layout: thirteen required child views plus the root.
 */
public final class DetailSummaryBinding {
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final TextView totalLabel;

    @NonNull
    public final TextView totalValue;

    @NonNull
    public final TextView incomeLabel;

    @NonNull
    public final TextView incomeValue;

    @NonNull
    public final TextView expenseLabel;

    /**
     * Fields are declared in lookup order, which puts toolbar between expenseLabel and
     * expenseValue. The constructor follows the same order.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView expenseValue;

    @NonNull
    public final TextView balanceLabel;

    @NonNull
    public final TextView balanceValue;

    @NonNull
    public final TextView dateLabel;

    @NonNull
    public final TextView dateValue;

    /**
     * Private; only bind calls it, after checking every argument for null. Parameters follow the
     * lookup order. Most are TextView, so a swapped pair would still compile.
     */
    private DetailSummaryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
            @NonNull AppBarLayout appBar,
            @NonNull TextView totalLabel, @NonNull TextView totalValue, @NonNull TextView incomeLabel,
            @NonNull TextView incomeValue,
            @NonNull TextView expenseLabel, @NonNull Toolbar toolbar, @NonNull TextView expenseValue,
            @NonNull TextView balanceLabel, @NonNull TextView balanceValue,  @NonNull TextView dateLabel,
            @NonNull TextView dateValue) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.appBar = appBar;
        this.totalLabel = totalLabel;
        this.totalValue = totalValue;
        this.incomeLabel = incomeLabel;
        this.incomeValue = incomeValue;
        this.expenseLabel = expenseLabel;
        this.toolbar = toolbar;
        this.expenseValue = expenseValue;
        this.balanceLabel = balanceLabel;
        this.balanceValue = balanceValue;
        this.dateLabel = dateLabel;
        this.dateValue = dateValue;
    }

    /**
     * Resolves each child in order and stops at the first one missing. The root must be a
     * LinearLayout, or the cast at the end throws ClassCastException.
     */
    public static @NonNull DetailSummaryBinding bind(@NonNull View view) {
        int id = IdRes.headerLayout;
        LinearLayout headerLayout = (LinearLayout) a_2.a(view, id);
        if (headerLayout != null) {
            id = IdRes.appBar;
            AppBarLayout appBar = (AppBarLayout) a_2.a(view, id);
            if (appBar != null) {
                // totalLabel and totalValue come from IdRes.totalHeading and IdRes.totalAmount.
                // Later, dateLabel and dateValue come from IdRes.periodLabel and
                // IdRes.periodValue. These ids do not follow the field names.
                id = IdRes.totalHeading;
                TextView totalLabel = (TextView) a_2.a(view, id);
                if (totalLabel != null) {
                    id = IdRes.totalAmount;
                    TextView totalValue = (TextView) a_2.a(view, id);
                    if (totalValue != null) {
                        id = IdRes.incomeLabel;
                        TextView incomeLabel = (TextView) a_2.a(view, id);
                        if (incomeLabel != null) {
                            id = IdRes.dateValue;
                            TextView incomeValue = (TextView) a_2.a(view, id);
                            if (incomeValue != null) {
                                id = IdRes.noteLabel;
                                TextView expenseLabel = (TextView) a_2.a(view, id);
                                if (expenseLabel != null) {
                                    id = IdRes.toolbar;
                                    Toolbar toolbar = (Toolbar) a_2.a(view, id);
                                    if (toolbar != null) {
                                        id = IdRes.expenseValue;
                                        TextView expenseValue = (TextView) a_2.a(view, id);
                                        if (expenseValue != null) {
                                            id = IdRes.balanceLabel;
                                            TextView balanceLabel = (TextView) a_2.a(view, id);
                                            if (balanceLabel != null) {
                                                id = IdRes.balanceValue;
                                                TextView balanceValue = (TextView) a_2.a(view, id);
                                                if (balanceValue != null) {
                                                    id = IdRes.periodLabel;
                                                    TextView dateLabel = (TextView) a_2.a(view, id);
                                                    if (dateLabel != null) {
                                                        id = IdRes.periodValue;
                                                        TextView dateValue = (TextView) a_2.a(view, id);
                                                        if (dateValue != null) {
                                                            return new DetailSummaryBinding((LinearLayout) view, headerLayout, 
                                                            appBar, totalLabel, totalValue, incomeLabel, incomeValue, expenseLabel, 
                                                            toolbar, expenseValue, balanceLabel, balanceValue, dateLabel, dateValue);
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
                }
            }
        }
        // id still holds the id of the failed lookup, so the message names that view.
        // getResourceName throws Resources.NotFoundException if the id itself is unknown.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with attach set to false so the root gets layout params for parent. Attaching
     * happens afterwards through addView, before bind checks the children.
     */
    public static @NonNull DetailSummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.detailSummary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
