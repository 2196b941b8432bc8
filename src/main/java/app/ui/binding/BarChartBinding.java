/*
 * Binds the bar_chart layout to typed fields: an app bar and toolbar, three SegmentRadioButton
 * tabs, a radio group, a bar chart, previous and next icons, two rows, a list and four text views.
 * inflate builds the view tree and calls bind, which checks sixteen required descendants one after
 * another and passes them with the LinearLayout root to the private constructor. A missing id
 * stops the chain and throws with that id's name. Several ids, such as chart, prevIcon, nextIcon,
 * filterRow, noteLabel, appBar and toolbar, are also read by other bindings; each binding searches
 * only below its own root, so the same id in different layouts does not clash.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.appbar.AppBarLayout;
import com.fenbevik.obvito.ui.views.SegmentRadioButton;

import com.fenbevik.obvito.R;
import androidx.viewbinding.ViewBindings;

public final class BarChartBinding {
    /**
     * The layout root, which bind receives as view and casts to LinearLayout last; getRoot returns
     * it.
     */
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    /**
     * dayTab, weekTab and monthTab are found separately from periodGroup; bind does not check that
     * they sit inside it.
     */
    @NonNull
    public final SegmentRadioButton dayTab;

    @NonNull
    public final SegmentRadioButton weekTab;

    @NonNull
    public final SegmentRadioButton monthTab;

    /**
     * Resolved from R.id.chart, the same id ExpenseSummaryBinding reads as a PieChart. Each
     * binding casts to its own chart type, so the type must match the layout being bound.
     */
    @NonNull
    public final BarChart barChart;

    @NonNull
    public final ImageView prevIcon;

    @NonNull
    public final ImageView nextIcon;

    @NonNull
    public final LinearLayout filterRow;

    @NonNull
    public final LinearLayout footerRow;

    /**
     * Resolved from R.id.chartList.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RadioGroup periodGroup;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * amountText is read from R.id.percentValue and totalText from R.id.noteLabel, so neither
     * field name matches its id; ExpenseSummaryBinding reads the same two ids into fields named
     * percentValue and noteLabel.
     */
    @NonNull
    public final TextView amountText;

    @NonNull
    public final TextView totalText;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Parameters follow the order in which bind finds the views, and each is stored in the field
     * of the same name. Four of them are TextViews and three are SegmentRadioButtons, so two
     * swapped arguments in the call from bind would still compile and leave fields holding the
     * wrong views.
     */
    private BarChartBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull SegmentRadioButton dayTab, @NonNull SegmentRadioButton weekTab, @NonNull SegmentRadioButton monthTab,
            @NonNull BarChart barChart, @NonNull ImageView prevIcon,
            @NonNull ImageView nextIcon, @NonNull LinearLayout filterRow,
            @NonNull LinearLayout footerRow,
            @NonNull RecyclerView recyclerView, @NonNull RadioGroup periodGroup, @NonNull TextView titleText,
            @NonNull TextView subtitleText,  @NonNull TextView amountText,
            @NonNull TextView totalText,  @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.dayTab = dayTab;
        this.weekTab = weekTab;
        this.monthTab = monthTab;
        this.barChart = barChart;
        this.prevIcon = prevIcon;
        this.nextIcon = nextIcon;
        this.filterRow = filterRow;
        this.footerRow = footerRow;
        this.recyclerView = recyclerView;
        this.periodGroup = periodGroup;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.amountText = amountText;
        this.totalText = totalText;
        this.toolbar = toolbar;
    }

    /**
     * Sixteen lookups run in the order of the nesting below, each one only after the one before it
     * succeeded. If, say, appBar, the tabs and the chart are found but R.id.prevIcon is not, id
     * holds R.id.prevIcon at the throw and the message names it. Views are not checked beyond
     * being non-null and castable; a wrong widget type under an id throws ClassCastException from
     * its cast.
     */
    public static @NonNull BarChartBinding bind(@NonNull View view) {
        int id = R.id.appBar;
        AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(view, id);
        if (appBar != null) {
            id = R.id.dayTab;
            SegmentRadioButton dayTab = (SegmentRadioButton) ViewBindings.findChildViewById(view, id);
            if (dayTab != null) {
                id = R.id.weekTab;
                SegmentRadioButton weekTab = (SegmentRadioButton) ViewBindings.findChildViewById(view, id);
                if (weekTab != null) {
                    id = R.id.monthTab;
                    SegmentRadioButton monthTab = (SegmentRadioButton) ViewBindings.findChildViewById(view, id);
                    if (monthTab != null) {
                        id = R.id.chart;
                        BarChart barChart = (BarChart) ViewBindings.findChildViewById(view, id);
                        if (barChart != null) {
                            id = R.id.prevIcon;
                            ImageView prevIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (prevIcon != null) {
                                id = R.id.nextIcon;
                                ImageView nextIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                                if (nextIcon != null) {
                                    id = R.id.filterRow;
                                    LinearLayout filterRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (filterRow != null) {
                                        id = R.id.footerRow;
                                        LinearLayout footerRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (footerRow != null) {
                                            id = R.id.chartList;
                                            // bind only locates the RecyclerView; it sets no
                                            // adapter or layout manager on it.
                                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                            if (recyclerView != null) {
                                                id = R.id.periodGroup;
                                                RadioGroup periodGroup = (RadioGroup) ViewBindings.findChildViewById(view, id);
                                                if (periodGroup != null) {
                                                    // R.id.periodTitle and R.id.periodSubtitle are
                                                    // stored as titleText and subtitleText.
                                                    id = R.id.periodTitle;
                                                    TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (titleText != null) {
                                                        id = R.id.periodSubtitle;
                                                        TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (subtitleText != null) {
                                                            id = R.id.percentValue;
                                                            TextView amountText = (TextView) ViewBindings.findChildViewById(view, id);
                                                            if (amountText != null) {
                                                                id = R.id.noteLabel;
                                                                TextView totalText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (totalText != null) {
                                                                    id = R.id.toolbar;
                                                                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                                                                    if (toolbar != null) {
                                                                        // The root is cast to LinearLayout only after every
                                                                        // child was found, so a root of another type fails
                                                                        // here with ClassCastException rather than with the
                                                                        // missing-view message.
                                                                        return new BarChartBinding((LinearLayout) view, appBar, dayTab, 
                                                                        weekTab, monthTab, barChart, prevIcon, nextIcon, filterRow, 
                                                                        footerRow, recyclerView, periodGroup, titleText, subtitleText, 
                                                                        amountText, totalText, toolbar);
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
        // Reached only when a lookup returned null; getResourceName gives the full name of the id
        // last tried, which becomes the text of the NullPointerException.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static @NonNull BarChartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps inflate's return value the new root instead of parent, while parent
        // still lends its layout params to that root. The root is added by hand when
        // attachToParent is true, which needs a non-null parent. bind runs after the add, so if a
        // view is missing the root is already in parent when the exception is thrown.
        View root = inflater.inflate(R.layout.bar_chart, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the LinearLayout that was passed to bind, the view under which all sixteen lookups
     * searched.
     */
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
