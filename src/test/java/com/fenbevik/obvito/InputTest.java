/*
 * Drives the input tab as a user does. openInput starts the app and checks that InputFragment
 * fills fragment_container; form() returns the InputFragment2 child held in its frame_container,
 * and openKeypad taps the amount field and returns the fragment tagged CALCULATOR_TAG. press turns
 * a string into button clicks, and amountDigits reads the amount field the way saving does. Saved
 * rows are read back with DatabaseHelper.fetchAllTransactions and found by memo.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.dialogs.AppUtils;
import app.obvito.db.DatabaseHelper;
import app.obvito.db.Transaction;
import com.fenbevik.obvito.ui.input.InputFragment;
import com.fenbevik.obvito.ui.input.InputFragment2;
import com.fenbevik.obvito.ui.main.MainActivity;

/** Input tab: entering an expense and an income with the keypad, keypad rules, the zero-amount check, editing, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class InputTest {

    /**
     * Application context from Robolectric, used for the database, categories, strings and
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anExpenseAndAnIncomeEnteredOnTheInputTabLandInDailyDatas() {
        FragmentActivity main = openInput();
        // An expense of 12 on tile 1, dated the day before, with memo Lunch.
        enter(main, "12", 1, "Lunch", true);
        main.findViewById(R.id.bannerRowTwo).performClick(); // income tab
        idle();
        enter(main, "5", 0, "Salary", false);
        List<Transaction> rows = new DatabaseHelper(context).fetchAllTransactions();
        assertEquals(2, rows.size());
        // One day in milliseconds before today's midnight, the date the day-before button gives
        // the expense.
        long yesterday = AppUtils.helper.getStartOfToday().getTimeInMillis() - 86_400_000L;
        Transaction expense = find(rows, "Lunch");
        assertEquals(0, expense.getType());
        assertEquals(12, expense.getAmount());
        // Tile positions map to the category lists: the expense took position 1 of the type 0
        // list, and the income position 0 of the type 1 list.
        assertEquals(category(0, 1).getId(), expense.getCategoryId());
        assertEquals(yesterday, expense.getInputDate());
        Transaction income = find(rows, "Salary");
        assertEquals(1, income.getType());
        assertEquals(5, income.getAmount());
        assertEquals(category(1, 0).getId(), income.getCategoryId());
    }

    @Test
    public void theKeypadClosesOnOkBackAndAnotherTabAndEachEntryStartsFromZero() {
        FragmentActivity main = openInput();
        enter(main, "12", 1, "Lunch", false);
        // The second amount must save as 3, not 123, which shows the keypad starts again from zero
        // after each entry.
        enter(main, "3", 1, "Gum", false);
        List<Transaction> rows = new DatabaseHelper(context).fetchAllTransactions();
        assertEquals(12, find(rows, "Lunch").getAmount());
        assertEquals(3, find(rows, "Gum").getAmount());

        openKeypad(main);
        // Back closes only the keypad; the activity must not finish.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CALCULATOR_TAG"));
        assertFalse(main.isFinishing());

        openKeypad(main);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_calendar);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CALCULATOR_TAG"));
    }

    @Test
    public void savingWithNoAmountAsksFirstAndSavesZeroOnlyWhenConfirmed() {
        FragmentActivity main = openInput();
        form(main).requireView().findViewById(R.id.buttonSave).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is saved while the dialog waits for an answer.
        assertEquals(0, new DatabaseHelper(context).fetchAllTransactions().size());
        assertEquals(context.getString(R.string.zero_amount_confirm_ok), dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        List<Transaction> rows = new DatabaseHelper(context).fetchAllTransactions();
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).getAmount());
    }

    @Test
    public void keypadRunsThePendingOperationBeforeTheNext() {
        FragmentActivity main = openInput();
        View keypad = openKeypad(main);
        // Pressing * first applies the pending +, giving 42, and the final step gives 42 * 2 = 84;
        // ordinary precedence would have given 72.
        press(keypad, "12+30*2");
        keypad.findViewById(R.id.buttonOk).performClick(); // "=": (12 + 30) * 2
        idle();
        assertEquals("84", amountDigits(main));
    }

    @Test
    public void aProductPastTwelveDigitsStopsAtTheLargestAmount() {
        FragmentActivity main = openInput();
        View keypad = openKeypad(main);
        // 100000000 * 100000000000 has 20 digits, far past 12, so the field holds the largest
        // 12-digit amount.
        press(keypad, "100000000*100000000000");
        keypad.findViewById(R.id.buttonOk).performClick();
        idle();
        assertEquals("999999999999", amountDigits(main));
    }

    @Test
    @Config(qualifiers = "ja-w360dp-h1200dp")
    public void taxKeyAddsEightPercentTruncated() {
        FragmentActivity main = openInput();
        View keypad = openKeypad(main);
        press(keypad, "999");
        keypad.findViewById(R.id.cardPercent8).performClick();
        idle();
        // 999 * 1.08 = 1078.92, and the fraction is cut off, giving 1078.
        assertEquals("1078", amountDigits(main));
    }

    @Test
    public void keypadOrderSettingSwapsTheTopAndBottomDigitRows() {
        preferences.PreferenceStore.Companion.getInstance(context).putBoolean("IS_ORDER_CUSTOM_KEYBOARD", true);
        FragmentActivity main = openInput();
        View keypad = openKeypad(main);
        // With the custom order the button whose id is button7 sits in the swapped row and enters
        // 1.
        press(keypad, "7");
        assertEquals("1", amountDigits(main));
    }

    @Test
    public void keyboardKeySwitchesToTheSystemKeyboardAndRemembersIt() {
        FragmentActivity main = openInput();
        View keypad = openKeypad(main);
        keypad.findViewById(R.id.imageKeyboard).performClick();
        idle();
        // The keypad layout is hidden and the choice is stored under IS_SHOW_SYSTEM_KEYBOARD.
        assertEquals(View.GONE, keypad.findViewById(R.id.keypadLayout).getVisibility());
        assertTrue(preferences.PreferenceStore.Companion.getInstance(context).getBoolean("IS_SHOW_SYSTEM_KEYBOARD", false));
    }

    @Test
    public void anOpenedEntryIsChangedThenDeleted() {
        FragmentActivity main = openInput();
        Transaction t = new Transaction();
        t.setInputDate(AppUtils.helper.getStartOfToday().getTimeInMillis());
        t.setAmount(300);
        t.setMemo("Bus");
        t.setCategoryId((int) category(0, 0).getId());
        long id = new DatabaseHelper(context).insert(t);
        // The new row id is set on the object so that editing updates this row instead of
        // inserting another.
        t.setId(id);

        edit(main, t);
        ((EditText) form(main).requireView().findViewById(R.id.editMemo)).setText("Taxi");
        form(main).requireView().findViewById(R.id.buttonSave).performClick();
        idle();
        List<Transaction> rows = new DatabaseHelper(context).fetchAllTransactions();
        assertEquals(1, rows.size());
        assertEquals("Taxi", rows.get(0).getMemo());
        assertEquals(300, rows.get(0).getAmount());

        // Reopened from the stored row, so the form shows the saved memo.
        edit(main, rows.get(0));
        form(main).requireView().findViewById(R.id.buttonDelete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new DatabaseHelper(context).fetchAllTransactions().size());
    }

    // --- the input tab, as a user reaches it ---

    private static FragmentActivity openInput() {
        FragmentActivity main = (FragmentActivity) StartScreen.start();
        StartScreen.awaitFirstRun();
        // Drains tasks left over from first-run setup before checking which tab is shown.
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InputFragment);
        return main;
    }

    /** Opens an entry, with its category, the way the calendar day list, search and category detail do. */
    private void edit(FragmentActivity main, Transaction t) {
        // Always attaches the first expense category, whatever the entry's own category id.
        t.setFixedCost(category(0, 0));
        ((MainActivity) main).replaceFragment(InputFragment.Companion.newInstance(t.getType(), t, 1), true);
        idle();
    }

    /** Types the amount on the keypad, picks the category tile, the date (day before when asked), memo, saves. */
    private static void enter(FragmentActivity main, String amount, int tile, String memo, boolean dayBefore) {
        // The form view is taken before the keypad opens and is reused for the taps after it
        // closes.
        View form = form(main).requireView();
        View keypad = openKeypad(main);
        press(keypad, amount);
        keypad.findViewById(R.id.buttonOk).performClick(); // closes the keypad
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CALCULATOR_TAG"));
        // Lays out the screen so the category grid has view holders;
        // findViewHolderForAdapterPosition returns null before layout.
        StartScreen.layout(main);
        RecyclerView grid = form.findViewById(R.id.recyclerCategory);
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        if (dayBefore) {
            form.findViewById(R.id.buttonPreviousDay).performClick();
        }
        ((EditText) form.findViewById(R.id.editMemo)).setText(memo);
        form.findViewById(R.id.buttonSave).performClick();
        idle();
    }

    private static View openKeypad(FragmentActivity main) {
        form(main).requireView().findViewById(R.id.viewAmountInput).performClick();
        idle();
        Fragment keypad = main.getSupportFragmentManager().findFragmentByTag("CALCULATOR_TAG");
        assertNotNull(keypad);
        return keypad.requireView();
    }

    private static void press(View keypad, String keys) {
        for (char c : keys.toCharArray()) {
            // + and * map to fixed ids; any other character is looked up as the id named "button"
            // plus that character, so digits 0 to 9 give button0 to button9.
            int id = c == '+' ? R.id.buttonPlus : c == '*' ? R.id.buttonMulti
                    : keypad.getResources().getIdentifier("button" + c, "id", keypad.getContext().getPackageName());
            keypad.findViewById(id).performClick();
            idle();
        }
    }

    private static InputFragment2 form(FragmentActivity main) {
        Fragment input = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The input tab keeps its form as a child fragment, so it is found through the tab's child
        // manager.
        return (InputFragment2) input.getChildFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String amountDigits(FragmentActivity main) {
        String text = ((EditText) form(main).requireView().findViewById(R.id.editAmount)).getText().toString();
        // Separators and the decimal point are stripped and the text goes through a long, so
        // "1,078" reads as "1078" and leading zeros drop.
        return String.valueOf(Long.parseLong(text.replace(",", "").replace(".", ""))); // as saving reads it
    }

    private app.obvito.db.Category category(int type, int position) {
        app.obvito.db.Category c = new app.obvito.db.Category();
        // A Category with only its index set to the type is used as the query; position picks from
        // the list the DAO returns.
        c.setIndex(type);
        return new app.obvito.db.CategoryDao(context).getCategories(c).get(position);
    }

    private static Transaction find(List<Transaction> rows, String memo) {
        for (Transaction t : rows) {
            if (memo.equals(t.getMemo())) {
                return t;
            }
        }
        // Fails the test with the missing memo and the row count instead of returning null.
        throw new AssertionError("no entry " + memo + " in " + rows.size() + " rows");
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
