/*
 * Tests for recurring monthly entries. seedMonthly writes a fixed cost straight through
 * FixedCostDao, and StartScreen.start launches the app, whose start sequence posts the cost's
 * entries; awaitPosting waits until DATE_CHECK_FIXED_COST equals today's midnight. Posted entries
 * are found by their fixed-cost setting id, and their sorted dates are compared with monthly(),
 * which lists the start date and each month after it up to today. The holiday test points the app
 * at HolidayServer's url through the obvito.holiday.url system property, which the @After method
 * removes after every test.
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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.dialogs.AppUtils;
import app.obvito.db.BaseDao;
import app.obvito.db.DatabaseHelper;
import app.obvito.db.FixedCostDao;
import app.obvito.db.RecurringEntry;
import app.obvito.db.Transaction;
import holidayserver.HolidayServer;
import preferences.AppPreferences;
import preferences.PreferenceStore;
import ui.fixedcost.FixedCostListFragment;
import ui.fixedcost.RecordEditFragment;

/** Fixed costs: posting from the app's start, editing and deleting one, holidays from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FixedCostTest {

    /**
     * Passed to setDayOfMonth in seedMonthly, where it selects monthly repetition.
     */
    private static final int MONTHLY = 6;
    /**
     * Position of the move-to-the-day-before option in the holiday choice dialog.
     */
    private static final int MOVE_TO_DAY_BEFORE = 1;
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearHolidayUrl() {
        // Removed after every test so a holiday url set by one test cannot leak into the next.
        System.clearProperty("obvito.holiday.url");
    }

    @Test
    public void startPostsAMonthlyFixedCostOncePerMonthUpToToday() {
        Calendar start = today();
        start.add(Calendar.MONTH, -3);
        long id = seedMonthly(start);
        StartScreen.start();
        awaitPosting();
        // A start three months back on today's day gives four dates: the start, two months
        // between, and today itself, because monthly() keeps a date equal to today.
        assertEquals(monthly(start), posted(id));

        // A start on a later day (last check set back a day) posts nothing twice.
        new PreferenceStore(context).putLong("DATE_CHECK_FIXED_COST", today().getTimeInMillis() - 86_400_000L);
        StartScreen.start();
        awaitPosting();
        // The second start must leave the posted dates exactly as they were, with no duplicates.
        assertEquals(monthly(start), posted(id));
        // 800 is the value seedMonthly stores through setCategoryId.
        assertEquals(800L, entries(id).get(0).getAmount());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void editingToMoveOffHolidaysRepostsTheHolidayEntryOnTheDayBefore() throws Exception {
        // A Wednesday of last month is a holiday on the stand-in server.
        Calendar holiday = today();
        holiday.add(Calendar.MONTH, -1);
        holiday.set(Calendar.DAY_OF_MONTH, 1);
        // Steps forward from the 1st of last month until it reaches the first Wednesday of that
        // month.
        while (holiday.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            holiday.add(Calendar.DAY_OF_MONTH, 1);
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(holiday.getTime());
        // The server answers with a JSON list holding one holiday on that Wednesday.
        HolidayServer server = new HolidayServer("[{\"date\":\"" + day + "\",\"name\":\"Holiday\"}]", 0);
        try {
            System.setProperty("obvito.holiday.url", server.url());
            Calendar start = (Calendar) holiday.clone();
            // Starting two months before the holiday on the same day of the month makes the
            // holiday itself one of the monthly dates, which the assertion below relies on.
            start.add(Calendar.MONTH, -2);
            long id = seedMonthly(start);
            Activity main = StartScreen.start();
            awaitPosting();
            // The holiday list arrives separately from the posting, so both waits are needed
            // before the dates are checked.
            awaitHolidays();
            assertTrue(posted(id).contains(holiday.getTimeInMillis()));

            Fragment edit = openFirstFixedCost(main);
            edit.requireView().findViewById(R.id.text_holiday).performClick();
            idle();
            chooseListItem(MOVE_TO_DAY_BEFORE);
            edit.requireView().findViewById(R.id.button).performClick();
            idle();

            List<Long> dates = posted(id);
            Calendar before = (Calendar) holiday.clone();
            before.add(Calendar.DAY_OF_MONTH, -1);
            assertFalse(dates.contains(holiday.getTimeInMillis()));
            assertTrue(dates.contains(before.getTimeInMillis()));
            // The count is unchanged, so the holiday entry was moved and not dropped or
            // duplicated.
            assertEquals(monthly(start).size(), dates.size());
            assertEquals(800L, entries(id).get(0).getAmount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deletingAFixedCostDeletesItsEntries() {
        Calendar start = today();
        start.add(Calendar.MONTH, -3);
        long id = seedMonthly(start);
        Activity main = StartScreen.start();
        awaitPosting();
        Fragment edit = openFirstFixedCost(main);
        // In the edit screen this view leads to the delete confirmation that is accepted below.
        edit.requireView().findViewById(R.id.note_label).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(posted(id).isEmpty());
        assertTrue(new FixedCostDao(context).fetchAllWithHolidays().isEmpty());
    }

    @Test
    public void swipingAFixedCostAwayDeletesItsEntriesAndUndoPostsThemAgain() {
        Calendar start = today();
        start.add(Calendar.MONTH, -3);
        long id = seedMonthly(start);
        Activity main = StartScreen.start();
        awaitPosting();
        FixedCostListFragment list = (FixedCostListFragment) openFixedCostList(main);
        RecyclerView rows = laidOut(list);
        // A left swipe on row 0 removes the cost at once, together with its posted entries.
        StartScreen.swipeLeft(rows, 0);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(posted(id).isEmpty());
        assertTrue(new FixedCostDao(context).fetchAllWithHolidays().isEmpty());

        // The snackbar's action puts the cost back and posts its entries again.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        List<RecurringEntry> costs = new FixedCostDao(context).fetchAllWithHolidays();
        assertEquals(1, costs.size());
        // The id is read afresh instead of reusing id, so the check holds even if the cost is
        // restored under a new id.
        assertEquals(monthly(start), posted(costs.get(0).getId()));
    }

    @Test
    public void addingAFixedCostFromTodayPostsTodaysEntry() {
        Activity main = StartScreen.start();
        awaitPosting();
        // The list's button opens an empty edit form for a new fixed cost.
        openFixedCostList(main).requireView().findViewById(R.id.button).performClick();
        idle();
        Fragment edit = current(main);
        assertTrue(edit instanceof RecordEditFragment);
        ((EditText) edit.requireView().findViewById(R.id.note_input)).setText("Rent");
        ((EditText) edit.requireView().findViewById(R.id.amount_input)).setText("1200");
        edit.requireView().findViewById(R.id.button).performClick();
        idle();
        List<RecurringEntry> costs = new FixedCostDao(context).fetchAllWithHolidays();
        assertEquals(1, costs.size());
        List<Transaction> entries = entries(costs.get(0).getId());
        assertEquals(1, entries.size());
        // A cost starting today posts exactly one entry, dated today's midnight, with the typed
        // amount.
        assertEquals(today().getTimeInMillis(), entries.get(0).getInputDate());
        assertEquals(1200L, entries.get(0).getAmount());
    }

    /** Stores a monthly expense of 800 without end date, as the edit screen saves one. */
    private long seedMonthly(Calendar start) {
        new BaseDao(context).reloadWritable();
        RecurringEntry entry = new RecurringEntry();
        entry.setStartDate(start.getTimeInMillis());
        entry.setTitle("Rent");
        entry.setCategoryId(800L);   // the amount
        entry.setFrequency(1);       // the category
        entry.setDayOfMonth(MONTHLY);
        entry.setDayOfWeek(0);       // expense
        FixedCostDao dao = new FixedCostDao(context);
        long id = dao.addFixedCost(entry);
        // Stores a holiday rule of 0 for the new cost; the id is narrowed to int for addHoliday.
        dao.addHoliday((int) id, 0);
        return id;
    }

    private static Calendar today() {
        return AppUtils.helper.getStartOfToday();
    }

    /** The start date and each month after it, up to today. */
    private static List<Long> monthly(Calendar start) {
        List<Long> dates = new ArrayList<>();
        // Each date is cloned from start and moved by i months, instead of stepping one date
        // forward, so a day cut short in a short month is not carried into later months. The loop
        // ends at the first date after today, so today's date is kept.
        for (int i = 0; ; i++) {
            Calendar date = (Calendar) start.clone();
            date.add(Calendar.MONTH, i);
            if (date.after(today())) {
                return dates;
            }
            dates.add(date.getTimeInMillis());
        }
    }

    private List<Transaction> entries(long fixedCostId) {
        List<Transaction> result = new ArrayList<>();
        for (Transaction t : new DatabaseHelper(context).fetchAllTransactions()) {
            // Returns entries in the order fetchAllTransactions gives them; callers that compare
            // dates sort them in posted.
            if (t.getFixedCostSettingId() == fixedCostId) {
                result.add(t);
            }
        }
        return result;
    }

    private List<Long> posted(long fixedCostId) {
        List<Long> dates = new ArrayList<>();
        for (Transaction t : entries(fixedCostId)) {
            dates.add(t.getInputDate());
        }
        // Sorted ascending so List.equals can compare the dates with the list from monthly.
        java.util.Collections.sort(dates);
        return dates;
    }

    /** Waits for the start chain's posting, which marks the day as checked when done. */
    private void awaitPosting() {
        // The check needs equality with today's midnight, so a stored earlier day, as after the
        // day-back reset above, keeps the wait going.
        StartScreen.awaitTrue("timed out", () -> new PreferenceStore(context).getLong("DATE_CHECK_FIXED_COST", 0)
                == today().getTimeInMillis());
    }

    /** Waits for the holiday download, whose result is stored on the main thread. */
    private void awaitHolidays() {
        StartScreen.awaitTrue("timed out", () -> {
            // The looper is drained inside each poll because the downloaded list is stored on the
            // main thread.
            idle();
            return !new AppPreferences(context).getString("holiday_json", "").isEmpty();
        });
    }

    /** Others tab -> Settings -> Fixed costs. */
    private static Fragment openFixedCostList(Activity main) {
        StartScreen.openOthersRow(main, R.id.settingsRow).requireView().findViewById(R.id.rowFixedCost).performClick();
        idle();
        return current(main);
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out; a fixed 1080 by
     * 1920 pixel frame makes getChildAt(0) available to callers.
     */
    private static RecyclerView laidOut(Fragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static Fragment openFirstFixedCost(Activity main) {
        // Tapping the foreground view of the first row opens that cost's edit screen.
        laidOut(openFixedCostList(main)).getChildAt(0).findViewById(R.id.viewForeground).performClick();
        idle();
        Fragment edit = current(main);
        assertTrue(edit instanceof RecordEditFragment);
        return edit;
    }

    private static void chooseListItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list row at position, passing the position again as the row id and no view.
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
