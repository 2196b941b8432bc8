/*
 * Binds the detail_summary layout, an app bar, toolbar, header and label and value text pairs for
 * total, income, expense, balance and date, to typed fields. inflate builds the tree from the
 * layout and calls bind, which looks up thirteen required descendants in a fixed order and passes
 * them with the LinearLayout root to the private constructor. The first id that finds nothing ends
 * the lookups with a NullPointerException naming it. Several fields are read from ids whose names
 * differ from the field names, so layout changes must follow the ids in bind, not the fields.
 */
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

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

public final class DetailSummaryBinding {
    /**
     * The layout root that bind received; getRoot returns it.
     */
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
     * toolbar sits between expenseLabel and expenseValue in the parameters, matching the order
     * bind finds views; ten parameters share the TextView type, so a swap in the call would
     * compile and bind the wrong views.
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
     * For example, if headerLayout, appBar and R.id.totalHeading are found but R.id.totalAmount is
     * not, the nesting falls through with id set to R.id.totalAmount and the message names it.
     */
    public static @NonNull DetailSummaryBinding bind(@NonNull View view) {
        int id = R.id.headerLayout;
        LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (headerLayout != null) {
            id = R.id.appBar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(view, id);
            if (appBar != null) {
                // totalLabel and totalValue come from R.id.totalHeading and R.id.totalAmount.
                // Later, dateLabel and dateValue come from R.id.periodLabel and
                // R.id.periodValue. These ids do not follow the field names.
                id = R.id.totalHeading;
                TextView totalLabel = (TextView) ViewBindings.findChildViewById(view, id);
                if (totalLabel != null) {
                    id = R.id.totalAmount;
                    TextView totalValue = (TextView) ViewBindings.findChildViewById(view, id);
                    if (totalValue != null) {
                        id = R.id.incomeLabel;
                        TextView incomeLabel = (TextView) ViewBindings.findChildViewById(view, id);
                        if (incomeLabel != null) {
                            // incomeValue is taken from R.id.dateValue, the id
                            // ExpenseSummaryBinding reads as its dateValue, and expenseLabel below
                            // from R.id.noteLabel, the id BarChartBinding reads as totalText.
                            id = R.id.dateValue;
                            TextView incomeValue = (TextView) ViewBindings.findChildViewById(view, id);
                            if (incomeValue != null) {
                                id = R.id.noteLabel;
                                TextView expenseLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                if (expenseLabel != null) {
                                    // The toolbar lookup comes in the middle of the text views;
                                    // its place in the chain only decides which missing id is
                                    // reported first.
                                    id = R.id.toolbar;
                                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                    if (toolbar != null) {
                                        id = R.id.expenseValue;
                                        TextView expenseValue = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (expenseValue != null) {
                                            id = R.id.balanceLabel;
                                            TextView balanceLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (balanceLabel != null) {
                                                id = R.id.balanceValue;
                                                TextView balanceValue = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (balanceValue != null) {
                                                    id = R.id.periodLabel;
                                                    TextView dateLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (dateLabel != null) {
                                                        id = R.id.periodValue;
                                                        TextView dateValue = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (dateValue != null) {
                                                            // The root is cast to LinearLayout after all
                                                            // thirteen children were found; a root of another
                                                            // type throws ClassCastException here.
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
        // The id variable still holds the id of the failed lookup, so getResourceName reports
        // exactly the first view that was missing.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull DetailSummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // inflate is called with false so it returns the new root, not parent, while parent still
        // supplies layout params; the root is added by hand when attachToParent is true, which
        // then needs a non-null parent.
        View root = inflater.inflate(R.layout.detail_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same LinearLayout that was passed to bind.
     */
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
