/*
 * Robolectric tests that start the main activity, wait for first-run setup, then check the
 * database through its DAOs and the shared helper in AppUtils. Tests seed rows directly with
 * DatabaseHelper.insert and read them back through DAO queries or the same period sum the calendar
 * uses. UI steps such as bottom navigation, settings rows and dialog buttons are followed by
 * draining the main looper, so posted work finishes before the assertions run.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.obvito.arch.extensions.ExtensionKtKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.category.edit.CategoryListFragment;
import app.dialogs.AppUtils;
import app.obvito.db.Category;
import app.obvito.db.CategoryDao;
import app.obvito.db.DatabaseHelper;
import app.obvito.db.FixedCostDao;
import app.obvito.db.RecurringEntry;
import app.obvito.db.SettingsDao;
import app.obvito.db.Transaction;

/** The database the jobs rest on: first run, month totals, carry-over, deleted categories, clearing all data. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Application context from Robolectric, passed to every DAO, helper and setting call in these
     * tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCreatesTheSettingsRowAndDefaultCategoriesOnce() {
        StartScreen.start();
        StartScreen.awaitFirstRun();
        // The expected count comes from the same helper the app seeds from, so the test does not
        // hard-code the number of default categories.
        int defaults = AppUtils.helper.getDefaultCategories(context).size();
        assertEquals(1, new SettingsDao(context).getSettings().size());
        assertEquals(defaults, new CategoryDao(context).getAll().size());

        // A second start must not add a second settings row or insert the default categories
        // again.
        StartScreen.start();
        StartScreen.awaitFirstRun();
        assertEquals(1, new SettingsDao(context).getSettings().size());
        assertEquals(defaults, new CategoryDao(context).getAll().size());
    }

    @Test
    public void aMonthRunsFromTheStartDayToTheDayBeforeItNextMonth() {
        start();
        // With the default start day the month shown for the 1st is the calendar month, so only
        // the 24th and 25th of that month count: 1 + 10 = 11.
        add(date(2025, Calendar.JUNE, 24), 1, 0, 1);
        add(date(2025, Calendar.JUNE, 25), 10, 0, 1);
        add(date(2025, Calendar.JULY, 24), 100, 0, 1);
        add(date(2025, Calendar.JULY, 25), 1000, 0, 1);
        assertEquals(11, monthExpense(date(2025, Calendar.JUNE, 1)));

        // With start day 25 the period for that month runs from its 25th to the 24th of the next,
        // so it takes 10 + 100 = 110 and leaves out the 24th before it and the 25th after it.
        AppUtils.helper.setSetting(context, "day_start_month", 25);
        assertEquals(110, monthExpense(date(2025, Calendar.JUNE, 1)));
    }

    @Test
    public void calendarCarriesOverTheInitialBalanceAndEarlierEntries() {
        Activity main = start();
        AppUtils.helper.setSetting(context, "disp_carryover", 1);
        AppUtils.helper.setSetting(context, "initial_balance", 1000L);
        Calendar earlier = AppUtils.helper.getStartOfToday();
        earlier.add(Calendar.MONTH, -2);
        // Two months back: an income (type 1, category 12) of 200 and an expense of 300, then a 50
        // expense today.
        add(earlier.getTimeInMillis(), 200, 1, 12);
        add(earlier.getTimeInMillis(), 300, 0, 1);
        add(AppUtils.helper.getStartOfToday().getTimeInMillis(), 50, 0, 1);

        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        // Switching the tab and draining the looper lets the calendar screen build and fill its
        // texts before they are read.
        navigation.setSelectedItemId(R.id.navigation_calendar);
        idle();
        // Amounts are kept in cents: carried over 1000 + 200 - 300, total that minus this month's 50.
        List<String> texts = StartScreen.visibleTexts(main);
        // Texts are matched by prefix, and the whole list is the failure message, so a miss shows
        // what was on screen.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("9.00")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("8.50")));
    }

    @Test
    public void deletingACategoryKeepsItsEntriesWithoutCategory() {
        start();
        long day = date(2025, Calendar.JUNE, 10);
        add(day, 500, 0, 3);
        // Assumes a default category with id 3 exists; get() throws if it does not.
        Category category = new CategoryDao(context).getAll().stream()
                .filter(c -> c.getId() == 3).findFirst().get();

        // Called through the Kotlin companion directly, without going through the category list
        // screen.
        CategoryListFragment.Companion.deleteCategory(context, category);

        assertTrue(new CategoryDao(context).getAll().stream().noneMatch(c -> c.getId() == 3));
        Transaction entry = new DatabaseHelper(context).fetchAllTransactions().get(0);
        // The surviving entry has category id 0 and still counts in that day's expense sum, with
        // start and end both set to the same day.
        assertEquals(0, entry.getCategoryId());
        assertEquals(500, AppUtils.helper.sumAmountByTypeAndPeriod(context, 0, day, day));
    }

    @Test
    public void clearingAllDataInTheSettingsKeepsCategoriesAndSettings() {
        Activity main = start();
        add(date(2025, Calendar.JUNE, 10), 500, 0, 3);
        // A fixed cost with only a title, so the test also shows that reset clears fixed costs.
        RecurringEntry rent = new RecurringEntry();
        rent.setTitle("Rent");
        new FixedCostDao(context).addFixedCost(rent);

        StartScreen.openOthersRow(main, R.id.settingsRow).requireView().findViewById(R.id.rowReset).performClick();
        idle();
        // Reset asks twice: the first confirmation opens a second dialog, which the second call
        // then accepts.
        confirm();
        confirm();

        assertTrue(new DatabaseHelper(context).fetchAllTransactions().isEmpty());
        assertTrue(new FixedCostDao(context).fetchAllWithHolidays().isEmpty());
        // Categories come back to the default count and exactly one settings row remains, while
        // entries and fixed costs are empty.
        assertEquals(AppUtils.helper.getDefaultCategories(context).size(), new CategoryDao(context).getAll().size());
        assertEquals(1, new SettingsDao(context).getSettings().size());
    }

    private Activity start() {
        Activity main = StartScreen.start();
        StartScreen.awaitFirstRun();
        return main;
    }

    /** The expense total of the month the calendar shows for the given day, as the calendar sums it. */
    private long monthExpense(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        Map<Long, Long> bounds = ExtensionKtKt.getPeriodBounds(context, null, calendar, 0);
        long start = bounds.keySet().iterator().next();
        long end = bounds.values().iterator().next();
        return AppUtils.helper.sumAmountByTypeAndPeriod(context, 0, start, end - 1);
    }

    /**
     * Inserts one entry straight into the database with no memo; the tests use type 0 for expense
     * and 1 for income.
     */
    private void add(long day, long amount, int type, int categoryId) {
        Transaction t = new Transaction();
        t.setInputDate(day);
        t.setAmount(amount);
        t.setType(type);
        t.setCategoryId(categoryId);
        new DatabaseHelper(context).insert(t);
    }

    private static long date(int year, int month, int day) {
        // Starting from today's midnight keeps the time fields at zero; set then replaces only
        // year, month (zero-based Calendar constant) and day.
        Calendar calendar = AppUtils.helper.getStartOfToday();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those queued while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
