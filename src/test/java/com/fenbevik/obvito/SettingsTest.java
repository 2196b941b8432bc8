/*
 * Exercises the settings hub and the screens it opens, then starts the app again through
 * StartScreen.start to check that each choice was kept and changed what other screens show.
 * Several static helpers here are imported by PasscodeReminderTest as well, so changing them
 * affects both classes. Dialogs are found among the host fragment's child fragments, and calendar
 * totals are read from the first row of the calendar list after a forced layout. Amounts are kept
 * in cents, so 700 shows as 7.00.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenbevik.obvito.StartScreen.current;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.obvito.ui.main.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import app.dialogs.AppUtils;
import app.obvito.db.DatabaseHelper;
import app.obvito.db.FixedCostDao;
import app.obvito.db.RecurringEntry;
import app.obvito.db.Transaction;
import app.settings.MonthStartFragment;
import model.AppLanguage;
import app.settings.SettingsFragment;
import preferences.PreferenceStore;

/** The settings hub and the screens it opens: each setting is kept and reaches the screens that read it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static void idle() {
        // Runs all posted main-looper work, so each helper returns only after the UI has settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tab(Activity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // Selecting the item only posts work; idling makes the tab's screen appear.
        idle();
    }

    static void click(Activity activity, int id) {
        // performClick followed by idle, so a click's effects, such as a fragment change, have
        // happened before the caller looks.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Starts the app, waits for its first run and opens others -> settings. */
    static Activity openSettings() {
        Activity activity = StartScreen.start();
        StartScreen.awaitFirstRun();
        StartScreen.openOthersRow(activity, R.id.settingsRow);
        // Failing here means the others tab did not lead to the hub, which every test that opens
        // settings this way relies on.
        assertTrue(current(activity) instanceof SettingsFragment);
        return activity;
    }

    /** Picks the row with the given label in the list dialog that the fragment shows. */
    static void pick(Fragment host, String label) {
        // The list dialog is taken as the host's first child fragment, so an earlier dialog still
        // attached would be picked instead.
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().getFragments().get(0);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when its item's toString equals the label or, for rows with their own
            // layout, its R.id.text view shows it; the click passes the row view and its position.
            if (label.equals(list.getAdapter().getItem(i).toString())
                    || label.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // No matching row fails the test and names the label.
        throw new AssertionError("no row " + label);
    }

    /** Presses OK on the newest dialog that the fragment shows. */
    static void confirm(Fragment host) {
        // The newest dialog is the last child fragment, so with two confirmations stacked the
        // later one gets the click.
        java.util.List<Fragment> dialogs = host.getChildFragmentManager().getFragments();
        ((AlertDialog) ((DialogFragment) dialogs.get(dialogs.size() - 1)).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void back(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
        idle();
    }

    /** Calendar tab's totals row: its expense and carry-over texts, or null for the carry-over when hidden. */
    static String[] calendarTotals(Activity activity) {
        tab(activity, R.id.navigation_calendar);
        RecyclerView list = activity.findViewById(R.id.rvItems);
        // Measured at exactly 1080 by 4000 px and laid out so the RecyclerView creates its
        // children; without it getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The first child is taken as the totals row.
        View total = list.getChildAt(0);
        String expense = ((TextView) total.findViewById(R.id.textExpenses)).getText().toString();
        boolean carried = total.findViewById(R.id.layoutLastMonthBalance).getVisibility() == View.VISIBLE;
        // Example: with carry-over off and the 7.00 expense, the result is a text containing 7.00
        // and null.
        return new String[] {expense, carried ? ((TextView) total.findViewById(R.id.textCarry)).getText().toString() : null};
    }

    @Test
    public void carryOverAndStartDayAreKeptAndMoveTheCalendarTotals() {
        Activity activity = openSettings();
        // An expense of 7.00 on the 2nd of this month.
        Calendar day2 = Calendar.getInstance();
        // Day 2 of this month at noon, keeping the current year and month.
        day2.set(Calendar.DAY_OF_MONTH, 2);
        day2.set(Calendar.HOUR_OF_DAY, 12);
        Transaction expense = new Transaction();
        expense.setInputDate(day2.getTimeInMillis());
        // 700 cents is 7.00, and type 0 makes it an expense.
        expense.setAmount(700);
        expense.setCategoryId(1);
        expense.setType(0);
        new DatabaseHelper(activity).insert(expense);
        // A fresh start builds screens that read the stored settings.
        String[] before = calendarTotals(StartScreen.start());
        assertTrue(before[0], before[0].contains("7.00"));
        assertEquals(null, before[1]);

        // Carry-over goes on first; inside the month-start screen, balanceRow opens the day list
        // that pick answers.
        click(activity, R.id.switchCarryover);
        click(activity, R.id.rowMonthStart);
        Fragment monthStart = current(activity);
        assertTrue(monthStart instanceof MonthStartFragment);
        click(activity, R.id.balanceRow);
        pick(monthStart, "Day 10");

        // After a restart the month runs from the 10th: the 2nd is carried over, not counted.
        String[] after = calendarTotals(StartScreen.start());
        assertFalse(after[0], after[0].contains("7.00"));
        // String.valueOf lets a null carry-over print in the message.
        assertTrue(String.valueOf(after[1]), after[1] != null && after[1].contains("-7.00"));
    }

    @Test
    public void firstWeekdayIsKeptAndStartsTheCalendarWeek() {
        Activity activity = openSettings();
        click(activity, R.id.rowDayStartCalendar);
        pick(current(activity), "Saturday");
        assertEquals("Saturday", ((TextView) activity.findViewById(R.id.tvDayStartCalendar)).getText().toString());

        Activity restarted = StartScreen.start();
        tab(restarted, R.id.navigation_calendar);
        java.util.List<String> texts = StartScreen.visibleTexts(restarted);
        int sat = texts.indexOf("Sat");
        // Sat must be followed by Sun among the visible texts, showing the week starts on
        // Saturday.
        assertTrue(texts.toString(), sat >= 0 && texts.get(sat + 1).equals("Sun"));
    }

    @Test
    public void holidayRuleMovesAStartDayOnAWeekendToTheDayBefore() {
        Activity activity = openSettings();
        // The month starts on this month's first Saturday; an expense of 7.00 falls on the Friday before.
        Calendar friday = Calendar.getInstance();
        friday.set(Calendar.DAY_OF_MONTH, 1);
        // Walks from the 1st to the first Saturday, which falls on one of days 1 to 7.
        while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            friday.add(Calendar.DAY_OF_MONTH, 1);
        }
        String saturday = "Day " + friday.get(Calendar.DAY_OF_MONTH);
        friday.add(Calendar.DAY_OF_MONTH, -1);
        // The day before, at noon, holds the expense.
        friday.set(Calendar.HOUR_OF_DAY, 12);
        Transaction expense = new Transaction();
        expense.setInputDate(friday.getTimeInMillis());
        expense.setAmount(700);
        expense.setType(0);
        new DatabaseHelper(activity).insert(expense);
        click(activity, R.id.rowMonthStart);
        Fragment monthStart = current(activity);
        click(activity, R.id.balanceRow);
        // With the month starting on that Saturday, the Friday expense belongs to the period
        // before and is not counted.
        pick(monthStart, saturday);
        String[] kept = calendarTotals(StartScreen.start());
        assertFalse(kept[0], kept[0].contains("7.00"));

        click(activity, R.id.summaryRow);
        // summaryRow opens the rule list; moving a weekend start to the day before brings the
        // Friday expense into this period.
        pick(monthStart, "Move to the day before");
        String[] moved = calendarTotals(StartScreen.start());
        assertTrue(moved[0], moved[0].contains("7.00"));
    }

    @Test
    public void startDayNearTheMonthEndCountsTheMonthFromThePreviousOne() {
        Activity activity = openSettings();
        click(activity, R.id.rowMonthStart);
        Fragment monthStart = current(activity);
        click(activity, R.id.balanceRow);
        pick(monthStart, "Day 28");
        // Day 28 sets OPTION_START_OF_MONTH to 1 in PreferenceStore, 0 being the default read when
        // unset, while day_start_month holds 28.
        assertEquals(1, PreferenceStore.Companion.getInstance(activity).getInt("OPTION_START_OF_MONTH", 0));
        assertEquals(28, AppUtils.helper.getSetting(activity, "day_start_month"));
    }

    @Test
    public void initialBalanceIsKeptAndShownOnTheBalanceScreen() {
        Activity activity = openSettings();
        click(activity, R.id.rowInitialBalance);
        ((TextView) activity.findViewById(R.id.search_input)).setText("5000");
        back(activity);

        Activity restarted = StartScreen.start();
        StartScreen.openOthersRow(restarted, R.id.balanceRow);
        assertTrue(StartScreen.visibleTexts(restarted).toString(), StartScreen.visibleTexts(restarted).contains("50.00"));
    }

    @Test
    public void openSettingExtraOpensTheHubOverTheOthersTab() {
        StartScreen.start();
        StartScreen.awaitFirstRun();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(Const.EXTRA_OPEN_SETTING, true);
        // The extra is set on a MainActivity intent after the first run, and follow starts it.
        Activity activity = StartScreen.follow(intent);
        idle();
        assertTrue(current(activity) instanceof SettingsFragment);
        // The hub must open with the others tab selected under it.
        assertEquals(R.id.navigation_others,
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void deleteAllDataAfterTwoConfirmationsEmptiesTheTables() {
        Activity activity = openSettings();
        Transaction entry = new Transaction();
        entry.setAmount(100);
        entry.setType(0);
        new DatabaseHelper(activity).insert(entry);
        RecurringEntry fixed = new RecurringEntry();
        fixed.setAmount(100);
        // One fixed cost is added too, so the reset is seen to empty both tables.
        new FixedCostDao(activity).addFixedCost(fixed);

        click(activity, R.id.rowReset);
        // The first OK leads to a second confirmation; the single entry is still there.
        confirm(current(activity));
        assertEquals(1, new DatabaseHelper(activity).fetchAllTransactions().size());
        // The second OK empties both tables.
        confirm(current(activity));

        assertEquals(0, new DatabaseHelper(activity).fetchAllTransactions().size());
        assertEquals(0, new FixedCostDao(activity).fetchAllWithHolidays().size());
    }

    @Test
    public void chosenLanguageRelaunchesMainInItWithItsCurrency() {
        // Nothing in the app opens the language list; it is hosted as MainActivity hosts any screen.
        MainActivity activity = (MainActivity) openSettings();
        activity.replaceFragment(ui.settings2.SettingsFragment.Companion.create(), true);
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measured at 8000 px tall so every language row is bound and the row at JP's ordinal has
        // a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        list.findViewHolderForAdapterPosition(AppLanguage.JP.ordinal()).itemView.findViewById(R.id.container).performClick();
        // The save menu item applies the choice and relaunches main.
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        Activity relaunched = StartScreen.follow(shadowOf(activity).getNextStartedActivity());
        assertTrue(current(relaunched) instanceof SettingsFragment);
        assertEquals("ja", relaunched.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Activity restarted = StartScreen.start();
        // A fresh start still uses ja, so the choice was kept.
        assertEquals("ja", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        StartScreen.openOthersRow(restarted, R.id.settingsRow);
        click(restarted, R.id.rowInitialBalance);
        // The initial balance screen shows the currency text the test expects for this language,
        // with the input at 0.
        assertEquals("\u00a5", ((TextView) restarted.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("0", ((TextView) restarted.findViewById(R.id.search_input)).getText().toString());
        // Two pops leave the initial balance screen and then the settings hub before the calendar
        // tab is opened.
        back(restarted);
        back(restarted);
        tab(restarted, R.id.navigation_calendar);
        assertTrue(StartScreen.visibleTexts(restarted).toString(), StartScreen.visibleTexts(restarted).contains("\u6708"));
    }

    @Test
    public void chosenThemeRestartsMainInItsColours() {
        Activity activity = StartScreen.start();
        StartScreen.awaitFirstRun();
        StartScreen.openOthersRow(activity, R.id.themeRow);
        // pagerNextButton moves to the next theme and actionButton applies it, which starts main
        // again.
        click(activity, R.id.pagerNextButton);
        click(activity, R.id.actionButton);

        Activity restarted = StartScreen.follow(shadowOf(activity).getNextStartedActivity());
        // One step forward stores theme_setting 1, and the relaunched window uses the status bar
        // colour the test expects.
        assertEquals(1, AppUtils.helper.getSetting(restarted, "theme_setting"));
        assertEquals(0xFFDEEFF8, restarted.getWindow().getStatusBarColor());
        // A fresh start gets the same colour, so the theme was kept.
        assertEquals(0xFFDEEFF8, StartScreen.start().getWindow().getStatusBarColor());
    }
}
