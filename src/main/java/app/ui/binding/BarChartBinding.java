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

import res.IdRes;
import res.LayoutIds;
import y2.a_2;

/**
 * Typed references to the bar chart layout: sixteen required children plus the root LinearLayout.
 */
public final class BarChartBinding {
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    /**
     * dayTab, weekTab and monthTab are SegmentRadioButton. A view of another type under these ids
     * fails at the cast with ClassCastException, not with the missing-view message.
     */
    @NonNull
    public final SegmentRadioButton dayTab;

    @NonNull
    public final SegmentRadioButton weekTab;

    @NonNull
    public final SegmentRadioButton monthTab;

    /**
     * Resolved from IdRes.chart, the same id ExpenseSummaryBinding reads as a PieChart. Each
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
     * Resolved from IdRes.chartList.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Bound on its own, apart from the three tabs. bind does not check that the tabs sit inside
     * this group.
     */
    @NonNull
    public final RadioGroup periodGroup;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView amountText;

    @NonNull
    public final TextView totalText;

    @NonNull
    public final Toolbar toolbar;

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
     * Looks the children up in field order and stops at the first null. Every lookup starts from
     * view, so the order matters only for which id is reported when several are missing.
     */
    public static @NonNull BarChartBinding bind(@NonNull View view) {
        int id = IdRes.appBar;
        AppBarLayout appBar = (AppBarLayout) a_2.a(view, id);
        if (appBar != null) {
            id = IdRes.dayTab;
            SegmentRadioButton dayTab = (SegmentRadioButton) a_2.a(view, id);
            if (dayTab != null) {
                id = IdRes.weekTab;
                SegmentRadioButton weekTab = (SegmentRadioButton) a_2.a(view, id);
                if (weekTab != null) {
                    id = IdRes.monthTab;
                    SegmentRadioButton monthTab = (SegmentRadioButton) a_2.a(view, id);
                    if (monthTab != null) {
                        id = IdRes.chart;
                        BarChart barChart = (BarChart) a_2.a(view, id);
                        if (barChart != null) {
                            id = IdRes.prevIcon;
                            ImageView prevIcon = (ImageView) a_2.a(view, id);
                            if (prevIcon != null) {
                                id = IdRes.nextIcon;
                                ImageView nextIcon = (ImageView) a_2.a(view, id);
                                if (nextIcon != null) {
                                    id = IdRes.filterRow;
                                    LinearLayout filterRow = (LinearLayout) a_2.a(view, id);
                                    if (filterRow != null) {
                                        id = IdRes.footerRow;
                                        LinearLayout footerRow = (LinearLayout) a_2.a(view, id);
                                        if (footerRow != null) {
                                            id = IdRes.chartList;
                                            RecyclerView recyclerView = (RecyclerView) a_2.a(view, id);
                                            if (recyclerView != null) {
                                                id = IdRes.periodGroup;
                                                RadioGroup periodGroup = (RadioGroup) a_2.a(view, id);
                                                if (periodGroup != null) {
                                                    // IdRes.periodTitle and IdRes.periodSubtitle are
                                                    // stored as titleText and subtitleText.
                                                    id = IdRes.periodTitle;
                                                    TextView titleText = (TextView) a_2.a(view, id);
                                                    if (titleText != null) {
                                                        id = IdRes.periodSubtitle;
                                                        TextView subtitleText = (TextView) a_2.a(view, id);
                                                        if (subtitleText != null) {
                                                            id = IdRes.percentValue;
                                                            TextView amountText = (TextView) a_2.a(view, id);
                                                            if (amountText != null) {
                                                                id = IdRes.noteLabel;
                                                                TextView totalText = (TextView) a_2.a(view, id);
                                                                if (totalText != null) {
                                                                    id = IdRes.toolbar;
                                                                    Toolbar toolbar = (Toolbar) a_2.a(view, id);
                                                                    if (toolbar != null) {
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
        // id holds the first id whose lookup returned null.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The root is inflated against parent but not attached. addView runs only when attachToParent
     * is true, and before bind.
     */
    public static @NonNull BarChartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.barChart, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
