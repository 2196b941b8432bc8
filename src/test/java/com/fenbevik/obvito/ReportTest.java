/*
 * Checks the report, yearly chart, category detail and balance screens against a small fixed set
 * of entries, asserting the figures each screen derives from them. Each test starts the app, waits
 * for its first run and only then inserts the entries through DatabaseHelper before opening a
 * screen. Chart figures are read from the charts' data sets, and list texts from RecyclerView
 * children after a forced layout, since rows do not exist until then. Every navigation step and
 * gesture is followed by idling the main looper, so posted work has run before the assertions.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fenbevik.obvito.StartScreen.current;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.category.detail.CategoryDetailFragment;
import app.dialogs.AppUtils;
import app.obvito.db.DatabaseHelper;
import app.obvito.db.Transaction;
import app.overview.MonthlyChartFragment;
import app.report.ReportFragment;
import ui.summary.BalanceFragment;

/**
 * Reports from the app's start over entries in two categories (1 and 2) in two months of one year:
 * this month 300 + 100 expense and 1000 income, the other month 200 expense in category 1.
 * Amounts are kept in cents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ReportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** Day 10 of this month and of another month of the same year (the one before, or February in January). */
    private final Calendar thisMonth = day(0);
    /**
     * Keeping both months in one year lets the year report sum them: category 1 there gives 300 +
     * 200 = 500.
     */
    private final Calendar otherMonth = day(thisMonth.get(Calendar.MONTH) == 0 ? 1 : -1);

    @Test
    public void reportTabShowsTheMonthsSharesAndTotalsAndStepsToTheOtherMonth() {
        Activity main = startWithEntries();
        tab(main, R.id.navigation_report);
        View view = current(main).requireView();

        // This month's expenses by category are 300 and 100, shown as 75.0% and 25.0% of 400;
        // totalValue -4.00 is the expense, dateValue +10.00 the income of 1000, and amountLabel
        // +6.00 the net 1000 - 400.
        assertEquals(List.of(300f, 100f), pieValues(view));
        assertEquals(List.of("75.0%", "25.0%"), listTexts(main, R.id.percentText));
        assertEquals("-4.00", text(view, R.id.totalValue));
        assertEquals("+10.00", text(view, R.id.dateValue));
        assertEquals("+6.00", text(view, R.id.amountLabel));

        // The income tab (R.id.dateLabel) charts this month's income.
        view.findViewById(R.id.dateLabel).performClick();
        idle();
        assertEquals(List.of(1000f), pieValues(view));
        // totalLabel switches back to the expense chart before the months are stepped.
        view.findViewById(R.id.totalLabel).performClick();
        idle();

        // The previous-period arrow is R.id.nextIcon, the next-period arrow R.id.prevIcon.
        view.findViewById(otherMonth.before(thisMonth) ? R.id.nextIcon : R.id.prevIcon).performClick();
        idle();
        // The other month holds only category 1's 200, so one slice at 100.0% and a total of
        // -2.00.
        assertEquals(List.of(200f), pieValues(view));
        assertEquals(List.of("100.0%"), listTexts(main, R.id.percentText));
        assertEquals("-2.00", text(view, R.id.totalValue));

        // A month with no entries says so in place of the chart.
        view.findViewById(otherMonth.before(thisMonth) ? R.id.nextIcon : R.id.prevIcon).performClick();
        idle();
        assertTrue(StartScreen.visibleTexts(main).contains(context.getString(R.string.no_data)));

        // A slow swipe on the summary, in small steps, goes back one month the other way.
        swipe(view.findViewById(R.id.summaryLayout), otherMonth.before(thisMonth));
        // Example: if the other month is earlier, the arrows went back twice, toNext is true, and
        // the swipe moves one month forward to the other month with its 200.
        assertEquals(List.of(200f), pieValues(view));
    }

    @Test
    public void yearAndAllTimeReportsFromTheOthersTabSumBothMonths() {
        Activity main = startWithEntries();
        // An expense of 600 in category 2 in June of last year, outside this year's report but
        // inside all time.
        add(date(thisMonth.get(Calendar.YEAR) - 1, Calendar.JUNE, 5), 600, 0, 2);
        StartScreen.openOthersRow(main, R.id.reportRow);
        ReportFragment year = (ReportFragment) current(main);
        // For the year, category 1 has 300 + 200 = 500 and category 2 has 100; the June entry is
        // last year's, so the total is -6.00.
        assertEquals(List.of(500f, 100f), pieValues(year.requireView()));
        assertEquals("-6.00", text(year.requireView(), R.id.totalValue));

        // A category row of the year opens its months.
        StartScreen.layout(main);
        RecyclerView list = year.requireView().findViewById(R.id.summaryList);
        assertTrue(list.isShown());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Fragment months = current(main);
        assertTrue(months instanceof MonthlyChartFragment);
        List<Float> bars = bars(months.requireView(), R.id.chart);
        // Bars are indexed by month, 0 for January, so category 1's 300 and 200 sit at their own
        // months.
        assertEquals(300f, bars.get(thisMonth.get(Calendar.MONTH)), 0f);
        assertEquals(200f, bars.get(otherMonth.get(Calendar.MONTH)), 0f);
        // A month of it opens the category's detail on that month.
        RecyclerView monthList = months.requireView().findViewById(R.id.chartList);
        // Scrolls and lays out before asking for the holder, which exists only once the row at
        // that position is bound.
        monthList.scrollToPosition(otherMonth.get(Calendar.MONTH));
        StartScreen.layout(main);
        monthList.findViewHolderForAdapterPosition(otherMonth.get(Calendar.MONTH)).itemView.performClick();
        idle();
        assertTrue(current(main) instanceof CategoryDetailFragment);

        // All time: category 1 has 500 and category 2 has 100 + 600 = 700, a total of 1200 shown
        // as -12.00; income stays +10.00.
        StartScreen.openOthersRow(main, R.id.reportTypeTwoRow);
        View all = current(main).requireView();
        assertEquals(List.of(500f, 700f), pieValues(all));
        assertEquals("-12.00", text(all, R.id.totalValue));
        assertEquals("+10.00", text(all, R.id.dateValue));
    }

    @Test
    public void aReportRowOpensTheCategoryWithItsMonthlyBarsAndEntries() {
        Activity main = startWithEntries();
        tab(main, R.id.navigation_report);
        RecyclerView list = current(main).requireView().findViewById(R.id.summaryList);
        // The first row opens category 1, whose detail holds both its 300 and its 200.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        Fragment detail = current(main);
        assertTrue(detail instanceof CategoryDetailFragment);
        BarChart chart = detail.requireView().findViewById(R.id.barChart);
        // Idles for up to ten seconds of wall time, because the chart may get its data and show
        // only after more than one pass.
        long end = System.currentTimeMillis() + 10_000;
        while ((chart.getData() == null || !chart.isShown()) && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(chart.isShown());
        List<Float> bars = values(chart.getData().getDataSetByIndex(0));
        // Category 1's bars must include this month's 300 and the other month's 200, in any order.
        assertTrue(bars.toString(), bars.contains(300f) && bars.contains(200f));
        // Bar labels are looked up by the bar's index.
        BarDataSet set = chart.getData().getDataSetByIndex(0);
        BarEntry bar = set.getEntryForIndex(bars.indexOf(200f));
        // The formatter takes the entry itself; only the first four characters are compared, so
        // anything after "2.00" is ignored.
        assertEquals("2.00", set.getValueFormatter().getBarLabel(bar).substring(0, 4));
        // Before a bar is tapped, the entries shown are this month's, starting with 3.00.
        assertTrue(StartScreen.visibleTexts(main).toString(), StartScreen.visibleTexts(main).stream().anyMatch(t -> t.startsWith("3.00")));

        // Tapping the other month's bar lists that month's entry.
        chart.highlightValue(new Highlight(bars.indexOf(200f), 0f, 0), true);
        idle();
        List<String> texts = StartScreen.visibleTexts(main);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("2.00")));
        // Only the other month's entry may show now.
        assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.startsWith("3.00")));
    }

    @Test
    public void yearChartFromTheOthersTabShowsEachMonthsExpenseThenNetAndTheYearsTotal() {
        Activity main = startWithEntries();
        StartScreen.openOthersRow(main, R.id.monthlyRow);
        View chart = current(main).requireView();
        List<Float> bars = bars(chart, R.id.chart);
        // Twelve bars, one per month: 400 this month (300 + 100), 200 the other, and noteLabel
        // starts with the year's expense 6.00.
        assertEquals(12, bars.size());
        assertEquals(400f, bars.get(thisMonth.get(Calendar.MONTH)), 0f);
        assertEquals(200f, bars.get(otherMonth.get(Calendar.MONTH)), 0f);
        assertEquals("6.00", text(chart, R.id.noteLabel).substring(0, 4));

        // monthTab switches the bars to net: 1000 - 400 = 600 this month, 0 - 200 = -200 the
        // other, and +4.00 for the year.
        chart.findViewById(R.id.monthTab).performClick();
        idle();
        bars = bars(chart, R.id.chart);
        assertEquals(600f, bars.get(thisMonth.get(Calendar.MONTH)), 0f);
        assertEquals(-200f, bars.get(otherMonth.get(Calendar.MONTH)), 0f);
        assertEquals("+4.00", text(chart, R.id.noteLabel).substring(0, 5));
    }

    @Test
    public void balanceFromTheOthersTabAddsTheInitialBalanceToAllTimeIncomeLessExpense() {
        Activity main = startWithEntries();
        // 5000 cents, which shows as 50.00.
        AppUtils.helper.setSetting(context, "initial_balance", 5000L);
        StartScreen.openOthersRow(main, R.id.balanceRow);
        Fragment balance = current(main);
        assertTrue(balance instanceof BalanceFragment);
        List<String> texts = StartScreen.visibleTexts(main);
        // Income 10.00, expense 6.00, net 4.00, initial balance 50.00 and total 50.00 + 4.00 =
        // 54.00 must all show, with the four labels below.
        assertTrue(texts.toString(), texts.containsAll(List.of("10.00", "6.00", "4.00", "50.00", "54.00")));
        assertTrue(texts.toString(), texts.containsAll(List.of(context.getString(R.string.incomeLabel), context.getString(R.string.expenseLabel),
                context.getString(R.string.initialBalanceLabel), context.getString(R.string.totalLabel))));
    }

    /**
     * Type 0 is an expense and type 1 income, so category 12 takes the single income of 1000;
     * inserting only after the first run keeps these rows apart from whatever that run sets up.
     */
    private Activity startWithEntries() {
        Activity main = StartScreen.start();
        StartScreen.awaitFirstRun();
        add(thisMonth.getTimeInMillis(), 300, 0, 1);
        add(thisMonth.getTimeInMillis(), 100, 0, 2);
        add(thisMonth.getTimeInMillis(), 1000, 1, 12);
        add(otherMonth.getTimeInMillis(), 200, 0, 1);
        return main;
    }

    private static Calendar day(int monthOffset) {
        // The day is set to 10 before the month is moved; the 10th exists in every month, so the
        // result is always day 10 with no clamping.
        Calendar calendar = AppUtils.helper.getStartOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 10);
        calendar.add(Calendar.MONTH, monthOffset);
        return calendar;
    }

    private static long date(int year, int month, int day) {
        Calendar calendar = AppUtils.helper.getStartOfToday();
        // set keeps the time of day from getStartOfToday and takes a zero-based month, hence
        // Calendar.JUNE.
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    private void add(long day, long amount, int type, int categoryId) {
        Transaction t = new Transaction();
        t.setInputDate(day);
        t.setAmount(amount);
        t.setType(type);
        t.setCategoryId(categoryId);
        new DatabaseHelper(context).insert(t);
    }

    private static void tab(Activity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        idle();
    }

    private static List<Float> pieValues(View view) {
        // A pie chart holds one data set, read in slice order.
        return values(((PieChart) view.findViewById(R.id.chart)).getData().getDataSet());
    }

    private static List<Float> bars(View view, int id) {
        return values(((BarChart) view.findViewById(id)).getData().getDataSetByIndex(0));
    }

    private static List<Float> values(DataSet<?> set) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Each entry's y value, in index order, so a list compares equal only when order
            // matches too.
            values.add(set.getEntryForIndex(i).getY());
        }
        return values;
    }

    private static List<String> listTexts(Activity main, int id) {
        // Rows exist only after layout, and only laid-out children are read; the class's h1500dp
        // qualifier gives the screen its height.
        StartScreen.layout(main);
        RecyclerView list = current(main).requireView().findViewById(R.id.summaryList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger moving 160 px in twenty small steps: leftward for the next period, rightward for the previous one. */
    private static void swipe(View area, boolean toNext) {
        long t = SystemClock.uptimeMillis();
        // Twenty moves of 8 px, 40 ms apart, cover 160 px in 800 ms; up comes at 840 ms at the
        // last x, 140 when moving toward the next period and 460 toward the previous.
        float step = toNext ? -8 : 8;
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        for (int i = 1; i <= 20; i++) {
            area.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, 300 + i * step, 50, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 840, MotionEvent.ACTION_UP, 300 + 20 * step, 50, 0));
        idle();
    }

    private static void idle() {
        // Runs every task posted to the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
