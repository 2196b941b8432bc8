package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
public class ReportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** Day 10 of this month and of another month of the same year (the one before, or February in January). */
    private final Calendar thisMonth = day(0);
    private final Calendar otherMonth = day(thisMonth.get(Calendar.MONTH) == 0 ? 1 : -1);

    @Test
    public void reportTabShowsTheMonthsSharesAndTotalsAndStepsToTheOtherMonth() {
        Activity main = startWithEntries();
        tab(main, R.id.navigation_report);
        View view = current(main).requireView();

        assertEquals(List.of(300f, 100f), pieValues(view));
        assertEquals(List.of("75.0%", "25.0%"), listTexts(view, R.id.percentText));
        assertEquals("-4.00", text(view, R.id.totalValue));
        assertEquals("+10.00", text(view, R.id.dateValue));
        assertEquals("+6.00", text(view, R.id.amountLabel));

        // The previous-period arrow is R.id.nextIcon, the next-period arrow R.id.prevIcon.
        view.findViewById(otherMonth.before(thisMonth) ? R.id.nextIcon : R.id.prevIcon).performClick();
        idle();
        assertEquals(List.of(200f), pieValues(view));
        assertEquals(List.of("100.0%"), listTexts(view, R.id.percentText));
        assertEquals("-2.00", text(view, R.id.totalValue));
    }

    @Test
    public void yearAndAllTimeReportsFromTheOthersTabSumBothMonths() {
        Activity main = startWithEntries();
        add(date(thisMonth.get(Calendar.YEAR) - 1, Calendar.JUNE, 5), 600, 0, 2);
        openOthersRow(main, R.id.reportRow);
        Fragment year = current(main);
        assertTrue(year instanceof ReportFragment);
        assertEquals(List.of(500f, 100f), pieValues(year.requireView()));
        assertEquals("-6.00", text(year.requireView(), R.id.totalValue));

        openOthersRow(main, R.id.reportTypeTwoRow);
        View all = current(main).requireView();
        assertEquals(List.of(700f, 500f), pieValues(all));
        assertEquals("-12.00", text(all, R.id.totalValue));
        assertEquals("+10.00", text(all, R.id.dateValue));
    }

    @Test
    public void aReportRowOpensTheCategoryWithItsMonthlyBarsAndEntries() {
        Activity main = startWithEntries();
        tab(main, R.id.navigation_report);
        RecyclerView list = current(main).requireView().findViewById(R.id.summaryList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        Fragment detail = current(main);
        assertTrue(detail instanceof CategoryDetailFragment);
        BarChart chart = detail.requireView().findViewById(R.id.barChart);
        List<Float> bars = values(chart.getData().getDataSetByIndex(0));
        assertTrue(bars.toString(), bars.contains(300f) && bars.contains(200f));
        // Bar labels are looked up by the bar's index.
        DataSet<?> set = chart.getData().getDataSetByIndex(0);
        int last = set.getEntryCount() - 1;
        assertTrue(set.getValueFormatter().getBarLabel((com.github.mikephil.charting.data.BarEntry) set.getEntryForIndex(last)).startsWith("3.00"));
        assertTrue(StartScreen.visibleTexts(main).toString(), StartScreen.visibleTexts(main).stream().anyMatch(t -> t.startsWith("3.00")));
    }

    @Test
    public void yearChartFromTheOthersTabShowsEachMonthsNetAndTheYearsTotal() {
        Activity main = startWithEntries();
        openOthersRow(main, R.id.monthlyRow);
        Fragment chart = current(main);
        assertTrue(chart instanceof MonthlyChartFragment);
        List<Float> bars = values(((BarChart) chart.requireView().findViewById(R.id.chart)).getData().getDataSetByIndex(0));
        assertEquals(12, bars.size());
        assertEquals(600f, bars.get(thisMonth.get(Calendar.MONTH)), 0f);
        assertEquals(-200f, bars.get(otherMonth.get(Calendar.MONTH)), 0f);
        assertTrue(text(chart.requireView(), R.id.noteLabel), text(chart.requireView(), R.id.noteLabel).startsWith("+4.00"));
    }

    @Test
    public void balanceFromTheOthersTabAddsTheInitialBalanceToAllTimeIncomeLessExpense() {
        Activity main = startWithEntries();
        AppUtils.helper.setSetting(context, "initial_balance", 5000L);
        openOthersRow(main, R.id.balanceRow);
        Fragment balance = current(main);
        assertTrue(balance instanceof BalanceFragment);
        List<String> texts = StartScreen.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("10.00", "6.00", "4.00", "50.00", "54.00")));
    }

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
        Calendar calendar = AppUtils.helper.getStartOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 10);
        calendar.add(Calendar.MONTH, monthOffset);
        return calendar;
    }

    private static long date(int year, int month, int day) {
        Calendar calendar = AppUtils.helper.getStartOfToday();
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

    private static void openOthersRow(Activity main, int row) {
        tab(main, R.id.navigation_others);
        current(main).requireView().findViewById(row).performClick();
        idle();
    }

    private static List<Float> pieValues(View view) {
        return values(((PieChart) view.findViewById(R.id.chart)).getData().getDataSet());
    }

    private static List<Float> values(DataSet<?> set) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            values.add(set.getEntryForIndex(i).getY());
        }
        return values;
    }

    private static List<String> listTexts(View view, int id) {
        RecyclerView list = view.findViewById(R.id.summaryList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Fragment current(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
