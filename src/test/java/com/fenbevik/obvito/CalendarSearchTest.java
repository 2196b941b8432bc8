/*
 * Robolectric tests that drive the calendar tab, search and CSV export through the running app.
 * Each test starts the app, waits for first-run setup and opens the calendar. It adds entries
 * through the input form or straight into the database, then reopens the calendar by switching
 * tabs so the new rows load. Assertions read shown texts, the adapter's item list and the stored
 * rows. The main looper is drained after each interaction so that fragment changes and dialogs
 * have happened before anything is checked.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenbevik.obvito.StartScreen.current;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.dialogs.AppUtils;
import app.obvito.db.DatabaseHelper;
import app.obvito.db.Transaction;
import app.search.ui.SearchFragment;
import calendar.CalendarFragment;
import com.fenbevik.obvito.ui.others.backup.BackupFragment;

/** Calendar tab and search: entries on two days, month totals and carry-over, search, swipe delete, CSV export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CalendarSearchTest {

    /**
     * Application context shared by the database helpers and resource lookups, so they use the
     * same storage and strings as the activity under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void entriesMadeOnTwoDaysShowOnThoseDaysAndInTheMonthTotals() {
        Activity main = openCalendar();
        View calendar = main.findViewById(R.id.calendarView);
        for (String day : new String[]{"03", "10"}) {
            // A day cell's tag is two-digit month plus two-digit day; for example, in March the
            // days "03" and "10" give tags "0303" and "0310".
            doubleTap(calendar.findViewWithTag(monthOfToday() + day));
            // The double tap is expected to start a separate activity; its recorded intent is
            // passed to StartScreen.follow to get that input screen.
            Activity input = StartScreen.follow(shadowOf(main).getNextStartedActivity());
            ((EditText) input.findViewById(R.id.editAmount)).setText("1200");
            ((EditText) input.findViewById(R.id.editMemo)).setText("Lunch " + day);
            input.findViewById(R.id.buttonSave).performClick();
            idle();
            // Saving is expected to close the input activity; the entries are only shown after the
            // calendar reloads below.
            assertTrue(input.isFinishing());
        }
        main = reopenCalendar(main);
        calendar = main.findViewById(R.id.calendarView);
        for (String day : new String[]{"03", "10"}) {
            TextView expense = calendar.findViewWithTag(monthOfToday() + day).findViewById(R.id.textExp);
            // The typed amount "1200" is expected to show as "12.00", so amounts are kept in
            // hundredths.
            assertEquals("12.00", expense.getText().toString());
        }
        // Day 04 has no entry, so its expense text must not be shown.
        assertFalse(calendar.findViewWithTag(monthOfToday() + "04").findViewById(R.id.textExp).isShown());
        List<String> texts = StartScreen.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("(Lunch 03)") && texts.contains("(Lunch 10)"));
        // Two entries of 12.00 make 24.00 in expenses, and with no income the balance is -24.00.
        assertEquals("24.00" + currency(), ((TextView) main.findViewById(R.id.textExpenses)).getText().toString());
        assertEquals("-24.00" + currency(), ((TextView) main.findViewById(R.id.textBalance)).getText().toString());
    }

    @Test
    public void carryOverShowsTheBalanceBeforeTheMonthOnlyWhenTheSettingIsOn() {
        Activity main = openCalendar();
        Calendar lastMonth = today();
        lastMonth.add(Calendar.MONTH, -1);
        // Type 1 counts as income here: 5000 last month is 50.00 added to the carry-over, while
        // the 1000 expense this month is 10.00.
        seed(lastMonth, 5000, "Salary", 1, 0);
        seed(today(), 1000, "Rent", 0, 0);
        AppUtils.helper.setSetting(main, "initial_balance", 1000L);
        main = reopenCalendar(main);
        // With an initial balance set but the carry-over setting still off, the row for the
        // balance before the month stays hidden.
        assertFalse(main.findViewById(R.id.layoutLastMonthBalance).isShown());
        AppUtils.helper.setSetting(main, "disp_carryover", 1);
        main = reopenCalendar(main);
        // Carry-over is the initial balance plus last month's income, 10.00 + 50.00 = 60.00; the
        // total subtracts this month's 10.00 rent to give 50.00.
        assertEquals("60.00" + currency(), ((TextView) main.findViewById(R.id.textCarry)).getText().toString());
        assertEquals("50.00" + currency(), ((TextView) main.findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void nextAndPreviousButtonsMoveTheShownMonth() {
        Activity main = openCalendar();
        TextView title = main.findViewById(R.id.calendarTitleView);
        String thisMonth = title.getText().toString();
        main.findViewById(R.id.calendarNextButton).performClick();
        idle();
        Calendar next = today();
        // Calendar.add rolls the year over, so a December run expects January of the next year in
        // the title.
        next.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(next.getTime()), title.getText().toString());
        main.findViewById(R.id.calendarPrevButton).performClick();
        idle();
        assertEquals(thisMonth, title.getText().toString());
    }

    @Test
    public void theMonthYearPickerShowsTheChosenMonthWithItsEntries() {
        Activity main = openCalendar();
        // March 15 of last year is a month that the picker can reach only by moving back a year.
        Calendar march = today();
        march.add(Calendar.YEAR, -1);
        march.set(Calendar.MONTH, Calendar.MARCH);
        march.set(Calendar.DAY_OF_MONTH, 15);
        seed(march, 700, "Ticket", 0, 0);
        main.findViewById(R.id.llContentDate).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker starts on the current year; one step back, then March, then the positive
        // button confirms the choice.
        picker.findViewById(R.id.to_previous_year).performClick();
        picker.findViewById(R.id.march).performClick();
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(march.getTime()),
                ((TextView) main.findViewById(R.id.calendarTitleView)).getText().toString());
        assertTrue(StartScreen.visibleTexts(main).contains("(Ticket)"));
    }

    @Test
    public void tappingAnEntryOpensItsEditForm() {
        Activity main = openCalendar();
        long lunch = seed(today(), 1200, "Lunch", 0, 0);
        main = reopenCalendar(main);
        RecyclerView list = main.findViewById(R.id.rvItems);
        // findViewHolderForAdapterPosition returns a holder only for a row that is laid out, and
        // positionOf locates the row by entry id rather than by its place on screen.
        list.findViewHolderForAdapterPosition(positionOf(list, lunch)).itemView.performClick();
        idle();
        // An existing entry is edited in an InputFragment inside the main activity, not in the
        // separate activity that the calendar's double tap starts.
        assertTrue(current(main) instanceof com.fenbevik.obvito.ui.input.InputFragment);
        assertEquals("Lunch", ((EditText) main.findViewById(R.id.editMemo)).getText().toString());
        assertEquals("12.00", ((EditText) main.findViewById(R.id.editAmount)).getText().toString());
    }

    @Test
    public void swipingAnEntryInTheCalendarDeletesItAfterConfirming() {
        Activity main = openCalendar();
        long kept = seed(today(), 300, "Bus", 0, 0);
        // A non-zero fixed-cost id marks the entry as a fixed cost, which is why the delete prompt
        // below uses the fixed-cost message.
        long fixed = seed(today(), 800, "Rent", 0, 4);
        main = reopenCalendar(main);
        RecyclerView list = main.findViewById(R.id.rvItems);
        StartScreen.swipeLeft(list, positionOf(list, fixed));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.delete_fixed_cost_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(kept), storedIds());
        // Only the 300 bus fare is left, shown as 3.00.
        assertEquals("3.00" + currency(), ((TextView) main.findViewById(R.id.textExpenses)).getText().toString());
    }

    @Test
    public void searchFromTheCalendarFindsEntriesByMemoAndCategoryAndDeletesOne() {
        Activity main = openCalendar();
        long lunch = seed(today(), 1200, "Lunch", 0, 0);
        long bus = seed(today(), 300, "Bus", 0, 0);
        SearchFragment search = openSearch(reopenCalendar(main));
        RecyclerView results = search.requireView().findViewById(R.id.resultList);
        EditText text = search.requireView().findViewById(R.id.edtSearch);

        // The lower-case query still finds memo "Lunch", so matching here ignores case.
        text.setText("lunch");
        idle();
        assertEquals(List.of(lunch), shownIds(results));
        // Both seeded entries share category 1, so searching for the category's name returns both,
        // in the order asserted.
        text.setText(categoryName());
        idle();
        assertEquals(List.of(lunch, bus), shownIds(results));

        StartScreen.swipeLeft(results, positionOf(results, bus));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A normal entry gets the plain delete message, not the fixed-cost one.
        assertEquals(context.getString(R.string.delete_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(lunch), shownIds(results));
        assertEquals(List.of(lunch), storedIds());
    }

    @Test
    public void anEntryOpenedFromTheSearchAndEditedShowsItsEditInTheResults() {
        Activity main = openCalendar();
        long lunch = seed(today(), 1200, "Lunch", 0, 0);
        SearchFragment search = openSearch(reopenCalendar(main));
        ((EditText) search.requireView().findViewById(R.id.edtSearch)).setText("Lunch");
        idle();
        RecyclerView results = search.requireView().findViewById(R.id.resultList);
        results.findViewHolderForAdapterPosition(positionOf(results, lunch)).itemView.performClick();
        idle();
        ((EditText) main.findViewById(R.id.editAmount)).setText("15.00");
        main.findViewById(R.id.buttonSave).performClick();
        idle();
        // Saving an entry opened from the search returns to the search screen, whose list is
        // fetched again.
        assertTrue(current(main) instanceof SearchFragment);
        results = current(main).requireView().findViewById(R.id.resultList);
        assertEquals(List.of(lunch), shownIds(results));
        // The adapter list also holds rows with non-positive ids, which shownIds skips; index 2 is
        // read directly to get the edited amount.
        assertEquals(1500L, ((calendar.CalendarAdapter) results.getAdapter()).getItemList().get(2).getAmount());
    }

    @Test
    public void searchFromTheReportTabFiltersByYear() {
        Activity main = openCalendar();
        Calendar lastYear = today();
        lastYear.add(Calendar.YEAR, -1);
        long old = seed(lastYear, 500, "Lunch", 0, 0);
        long recent = seed(today(), 1200, "Lunch", 0, 0);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_report);
        SearchFragment search = openSearch(main);
        RecyclerView results = search.requireView().findViewById(R.id.resultList);
        ((EditText) search.requireView().findViewById(R.id.edtSearch)).setText("Lunch");
        idle();
        // Results are ordered newest first, so this year's entry comes before last year's.
        assertEquals(List.of(recent, old), shownIds(results));

        menu(main, R.id.searchToolbar, R.id.action_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1); // [all years, last year, this year]
        idle();
        // Choosing position 1 in the filter list leaves only last year's entry.
        assertEquals(List.of(old), shownIds(results));
    }

    @Test
    public void exportingSearchResultsWritesThemToTheChosenCsvFile() throws Exception {
        Activity main = openCalendar();
        seed(today(), 1200, "Lunch", 0, 0);
        seed(today(), 300, "Bus", 0, 0);
        SearchFragment search = openSearch(reopenCalendar(main));
        ((EditText) search.requireView().findViewById(R.id.edtSearch)).setText("Lunch");
        idle();
        menu(main, R.id.searchToolbar, R.id.action_backup);
        // The backup action on the search toolbar opens the backup screen, and the export uses the
        // search results entered above.
        assertTrue(current(main) instanceof BackupFragment);
        main.findViewById(R.id.exportButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The export asks the system to create a document; the test answers with a temporary
        // file's URI as if the user had picked it.
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File file = File.createTempFile("export", ".csv");
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        String csv = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(csv, csv.contains("Lunch"));
        // Only the "Lunch" search result is written, so the unmatched "Bus" entry must be absent
        // from the file.
        assertFalse(csv, csv.contains("Bus"));
    }

    // --- the app, as a user reaches it ---

    private Activity openCalendar() {
        // Waiting for first-run setup comes before any tab switch or seeding.
        Activity main = StartScreen.start();
        StartScreen.awaitFirstRun();
        return reopenCalendar(main);
    }

    /** Shows the calendar tab afresh (another tab first), as after returning to it. */
    private static Activity reopenCalendar(Activity main) {
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.navigation_input);
        idle();
        // Selecting the input tab first means this selection actually changes the tab, so the
        // calendar is built again with current data.
        navigation.setSelectedItemId(R.id.navigation_calendar);
        idle();
        assertTrue(current(main) instanceof CalendarFragment);
        return main;
    }

    private static SearchFragment openSearch(Activity main) {
        // Search is opened from the main toolbar's action, and the fragment that it shows is
        // returned.
        menu(main, R.id.toolbar, R.id.action_search);
        return (SearchFragment) current(main);
    }

    /** Taps the toolbar's menu item (the fragments' handlers may answer false once done). */
    private static void menu(Activity main, int toolbar, int item) {
        // Pending work is drained first so the toolbar and its menu belong to the screen now
        // shown.
        idle();
        ((Toolbar) main.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void doubleTap(View cell) {
        // Two taps of 50 ms each at (5, 5), with the second one starting 150 ms after the first,
        // which keeps the gap inside the usual double-tap timeout.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static List<Long> shownIds(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        for (Transaction t : ((calendar.CalendarAdapter) list.getAdapter()).getItemList()) {
            // Rows with an id of zero or less are not stored entries and are left out, so the
            // lists compare only entry ids.
            if (t.getId() > 0) {
                ids.add(t.getId());
            }
        }
        return ids;
    }

    private static int positionOf(RecyclerView list, long id) {
        List<Transaction> items = ((calendar.CalendarAdapter) list.getAdapter()).getItemList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        // An entry with no row fails the test here, rather than passing -1 to the view holder
        // lookup.
        throw new AssertionError("no row for entry " + id);
    }

    // --- data ---

    /** Stores an entry of the first category, as the input screen saves one. */
    private long seed(Calendar day, long amount, String memo, int type, long fixedCostId) {
        // Amount is in hundredths, type 0 is an expense and 1 is income, and a fixed-cost id of 0
        // leaves the entry a normal one; the returned value is the new row id.
        Transaction t = new Transaction();
        t.setInputDate(day.getTimeInMillis());
        t.setAmount(amount);
        t.setMemo(memo);
        t.setCategoryId(1);
        t.setType(type);
        t.setFixedCostSettingId(fixedCostId);
        return new DatabaseHelper(context).insert(t);
    }

    /**
     * Reads the database directly, so the deletions are checked apart from what the screens show.
     */
    private List<Long> storedIds() {
        List<Long> ids = new ArrayList<>();
        for (Transaction t : new DatabaseHelper(context).fetchAllTransactions()) {
            ids.add(t.getId());
        }
        return ids;
    }

    private String currency() {
        // The expected texts append this symbol directly after the formatted amount.
        return com.fenbevik.obvito.arch.extensions.CommonExtensionsKtKt.getCurrencySymbol(context);
    }

    private String categoryName() {
        // The search test relies on this first name matching the entries that seed stores under
        // category 1.
        return context.getResources().getStringArray(R.array.categoryNames)[0];
    }

    private static Calendar today() {
        // Seeded dates fall at the start of the day, taken from the app's own helper.
        return AppUtils.helper.getStartOfToday();
    }

    private static String monthOfToday() {
        return new SimpleDateFormat("MM", Locale.US).format(new Date());
    }

    private static void idle() {
        // Runs every task now queued on the main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
