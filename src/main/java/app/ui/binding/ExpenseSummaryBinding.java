/*
 * Binds the expense_summary layout to typed fields: an app bar and toolbar, a header, a pie chart,
 * a summary block with a separator, two icons, four rows, a container and a list, label and value
 * text pairs, a note and five footer texts. inflate builds the tree and calls bind, which looks up
 * thirty required descendants one after another and passes them with the LinearLayout root to the
 * private constructor. The first id that finds nothing ends the chain with a NullPointerException
 * naming it. The binding holds only these views and runs no lookups after it is built.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.appbar.AppBarLayout;

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

public final class ExpenseSummaryBinding {
    /**
     * The layout root, handed to bind as view and cast to LinearLayout; getRoot returns it.
     */
    private final LinearLayout rootView;

    /**
     * Found by the first lookup; if R.id.headerLayout is missing, no other lookup runs and the
     * message names it.
     */
    @NonNull
    public final LinearLayout headerLayout;

    /**
     * R.id.appBar is also read by the other bindings; each searches only below its own root, so
     * the shared id picks out this layout's own app bar.
     */
    @NonNull
    public final AppBarLayout appBar;

    /**
     * Resolved from R.id.chart. BarChartBinding reads the same id as a BarChart, so the cast here
     * depends on the layout being bound holding a PieChart.
     */
    @NonNull
    public final PieChart pieChart;

    /**
     * Looked up after the chart; bind checks only that R.id.summaryLayout exists and is a
     * LinearLayout, not where it sits in the tree.
     */
    @NonNull
    public final LinearLayout summaryLayout;

    /**
     * Kept as a plain View with no cast, so a widget of any type under R.id.separatorView passes;
     * only its absence makes bind fail.
     */
    @NonNull
    public final View separatorView;

    /**
     * Resolved from R.id.prevIcon, and secondIcon from R.id.nextIcon, so these field names do
     * not follow the id names.
     */
    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final ImageView secondIcon;

    /**
     * Resolved from R.id.filterRow. rowTwo to rowFour use ids that match their names.
     */
    @NonNull
    public final LinearLayout rowOne;

    @NonNull
    public final LinearLayout rowTwo;

    @NonNull
    public final LinearLayout rowThree;

    @NonNull
    public final LinearLayout rowFour;

    /**
     * textCurrentMonth and subtitleText are looked up directly after the four rows, under ids that
     * match their names.
     */
    @NonNull
    public final TextView textCurrentMonth;

    @NonNull
    public final TextView subtitleText;

    /**
     * listContainer and recyclerView are found separately; bind does not check that the list sits
     * inside the container.
     */
    @NonNull
    public final LinearLayout listContainer;

    /**
     * Resolved from R.id.summaryList.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * The amount, percent, total and date label and value pairs are looked up under ids matching
     * their names. BarChartBinding reads R.id.percentValue into a field named amountText, so the
     * same id names different fields in different bindings.
     */
    @NonNull
    public final TextView amountLabel;

    @NonNull
    public final TextView amountValue;

    @NonNull
    public final TextView percentLabel;

    @NonNull
    public final TextView percentValue;

    @NonNull
    public final TextView totalLabel;

    @NonNull
    public final TextView totalValue;

    @NonNull
    public final TextView dateLabel;

    @NonNull
    public final TextView dateValue;

    /**
     * R.id.noteLabel fills noteLabel here, while BarChartBinding reads it into totalText and
     * DetailSummaryBinding into expenseLabel.
     */
    @NonNull
    public final TextView noteLabel;

    /**
     * Read from R.id.toolbar after noteLabel and before the footer texts; SearchListBinding takes
     * its toolbar from a different id.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * The five footer texts are the last lookups, so a missing footer id is reported only when the
     * twenty-five views before it were all found.
     */
    @NonNull
    public final TextView footerText1;

    @NonNull
    public final TextView footerText2;

    @NonNull
    public final TextView footerText3;

    @NonNull
    public final TextView footerText4;

    @NonNull
    public final TextView footerText5;

    /**
     * Takes the root and then the thirty views in the order bind finds them, storing each in the
     * field of the same name. Many parameters share the TextView or LinearLayout type, so two
     * swapped arguments in the call from bind would still compile and leave fields holding the
     * wrong views.
     */
    private ExpenseSummaryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
            @NonNull AppBarLayout appBar, @NonNull PieChart pieChart, @NonNull LinearLayout summaryLayout,
            @NonNull View separatorView, @NonNull ImageView firstIcon, @NonNull ImageView secondIcon,
            @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree,
            @NonNull LinearLayout rowFour, @NonNull TextView textCurrentMonth, @NonNull TextView subtitleText,
            @NonNull LinearLayout listContainer, @NonNull RecyclerView recyclerView, @NonNull TextView amountLabel,
            @NonNull TextView amountValue, @NonNull TextView percentLabel, @NonNull TextView percentValue,
            @NonNull TextView totalLabel, @NonNull TextView totalValue, @NonNull TextView dateLabel,
            @NonNull TextView dateValue, @NonNull TextView noteLabel, @NonNull Toolbar toolbar,
            @NonNull TextView footerText1, @NonNull TextView footerText2, @NonNull TextView footerText3,
             @NonNull TextView footerText4,  @NonNull TextView footerText5) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.appBar = appBar;
        this.pieChart = pieChart;
        this.summaryLayout = summaryLayout;
        this.separatorView = separatorView;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.textCurrentMonth = textCurrentMonth;
        this.subtitleText = subtitleText;
        this.listContainer = listContainer;
        this.recyclerView = recyclerView;
        this.amountLabel = amountLabel;
        this.amountValue = amountValue;
        this.percentLabel = percentLabel;
        this.percentValue = percentValue;
        this.totalLabel = totalLabel;
        this.totalValue = totalValue;
        this.dateLabel = dateLabel;
        this.dateValue = dateValue;
        this.noteLabel = noteLabel;
        this.toolbar = toolbar;
        this.footerText1 = footerText1;
        this.footerText2 = footerText2;
        this.footerText3 = footerText3;
        this.footerText4 = footerText4;
        this.footerText5 = footerText5;
    }

    /**
     * Each level stores the next id in id, calls ViewBindings.findChildViewById on view and enters
     * the next level only if a view came back. When one lookup returns null, every enclosing if
     * falls through and control reaches the throw with id unchanged. For example, if the first
     * twenty-two views are found and R.id.dateValue is not, id equals R.id.dateValue and the
     * message names it; the views already found are dropped because no binding is built. Calling
     * bind twice on the same root does all thirty lookups again and returns a new binding.
     */
    public static @NonNull ExpenseSummaryBinding bind(@NonNull View view) {
        int id = R.id.headerLayout;
        LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (headerLayout != null) {
            id = R.id.appBar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(view, id);
            if (appBar != null) {
                id = R.id.chart;
                // PieChart comes from the charting library; this binding only finds and casts it
                // and sets no data or styling on it.
                PieChart pieChart = (PieChart) ViewBindings.findChildViewById(view, id);
                if (pieChart != null) {
                    id = R.id.summaryLayout;
                    LinearLayout summaryLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (summaryLayout != null) {
                        id = R.id.separatorView;
                        View separatorView = ViewBindings.findChildViewById(view, id);
                        if (separatorView != null) {
                            id = R.id.prevIcon;
                            // BarChartBinding reads these same three ids, R.id.prevIcon,
                            // R.id.nextIcon and R.id.filterRow, into fields named after the ids.
                            ImageView firstIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (firstIcon != null) {
                                id = R.id.nextIcon;
                                ImageView secondIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                                if (secondIcon != null) {
                                    id = R.id.filterRow;
                                    LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (rowOne != null) {
                                        id = R.id.rowTwo;
                                        // rowTwo, rowThree and rowFour each need their own id to
                                        // exist; a layout with fewer rows fails bind at the first
                                        // one missing.
                                        LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (rowTwo != null) {
                                            id = R.id.rowThree;
                                            LinearLayout rowThree = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                            if (rowThree != null) {
                                                id = R.id.rowFour;
                                                LinearLayout rowFour = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                if (rowFour != null) {
                                                    id = R.id.textCurrentMonth;
                                                    TextView textCurrentMonth = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (textCurrentMonth != null) {
                                                        id = R.id.subtitleText;
                                                        TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (subtitleText != null) {
                                                            id = R.id.listContainer;
                                                            LinearLayout listContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                            if (listContainer != null) {
                                                                id = R.id.summaryList;
                                                                // bind only finds the RecyclerView; it sets no
                                                                // adapter or layout manager on it.
                                                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                                                if (recyclerView != null) {
                                                                    id = R.id.amountLabel;
                                                                    TextView amountLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                    if (amountLabel != null) {
                                                                        id = R.id.amountValue;
                                                                        TextView amountValue = (TextView) ViewBindings.findChildViewById(view, id);
                                                                        if (amountValue != null) {
                                                                            id = R.id.percentLabel;
                                                                            TextView percentLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                            if (percentLabel != null) {
                                                                                id = R.id.percentValue;
                                                                                TextView percentValue = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                if (percentValue != null) {
                                                                                    id = R.id.totalLabel;
                                                                                    TextView totalLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                    if (totalLabel != null) {
                                                                                        id = R.id.totalValue;
                                                                                        TextView totalValue = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                        if (totalValue != null) {
                                                                                            id = R.id.dateLabel;
                                                                                            TextView dateLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                            if (dateLabel != null) {
                                                                                                id = R.id.dateValue;
                                                                                                // R.id.dateValue is read here as dateValue, while
                                                                                                // DetailSummaryBinding reads the same id into
                                                                                                // incomeValue.
                                                                                                TextView dateValue = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                if (dateValue != null) {
                                                                                                    id = R.id.noteLabel;
                                                                                                    TextView noteLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                    if (noteLabel != null) {
                                                                                                        id = R.id.toolbar;
                                                                                                        // A view of another type under R.id.toolbar fails at
                                                                                                        // this cast with ClassCastException, not with the
                                                                                                        // missing-view message.
                                                                                                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                                                                                        if (toolbar != null) {
                                                                                                            id = R.id.footerText1;
                                                                                                            TextView footerText1 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                            if (footerText1 != null) {
                                                                                                                id = R.id.footerText2;
                                                                                                                TextView footerText2 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                if (footerText2 != null) {
                                                                                                                    id = R.id.footerText3;
                                                                                                                    TextView footerText3 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                    if (footerText3 != null) {
                                                                                                                        id = R.id.footerText4;
                                                                                                                        TextView footerText4 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                        if (footerText4 != null) {
                                                                                                                            id = R.id.footerText5;
                                                                                                                            TextView footerText5 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                            if (footerText5 != null) {
                                                                                                                                // Reached only when all thirty lookups succeeded;
                                                                                                                                // the root is cast to LinearLayout last, so a root
                                                                                                                                // of another type throws ClassCastException here
                                                                                                                                // after every child was found.
                                                                                                                                return new ExpenseSummaryBinding((LinearLayout) view,
                                                                                                                                        headerLayout, appBar, pieChart, summaryLayout,
                                                                                                                                        separatorView, firstIcon, secondIcon, rowOne, rowTwo,
                                                                                                                                        rowThree, rowFour, textCurrentMonth, subtitleText,
                                                                                                                                        listContainer, recyclerView, amountLabel, amountValue,
                                                                                                                                        percentLabel, percentValue, totalLabel, totalValue,
                                                                                                                                        dateLabel, dateValue, noteLabel, toolbar,
                                                                                                                                        footerText1, footerText2, footerText3,
                                                                                                                                        footerText4, footerText5);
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
                    }
                }
            }
        }
        // id still holds the lookup that failed, and getResourceName turns it into the full
        // resource name used in the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull ExpenseSummaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate is called with false so that it returns the inflated root instead of parent,
        // while parent still supplies layout params for that root.
        View root = inflater.inflate(R.layout.expense_summary, parent, false);
        // The root is added by hand only when attachToParent is true, which needs a non-null
        // parent, since addView is called on it; the params built from parent size the root as the
        // layout says.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so if a view is missing the root has already been added to
        // parent when the exception is thrown.
        return bind(root);
    }

    /**
     * Returns the LinearLayout that was passed to bind, the view under which all thirty lookups
     * searched.
     */
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
