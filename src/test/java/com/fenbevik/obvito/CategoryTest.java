/*
 * Robolectric tests for managing categories: adding one from the input grid or from settings,
 * renaming, refusing a duplicate name, reordering by drag, and deleting by swipe or from the edit
 * screen. Each test starts the app and waits for first-run setup. The expense list is hosted
 * directly through MainActivity.replaceFragment. Checks compare the names on screen with rows read
 * through CategoryDao and DatabaseHelper. Deleting a category is expected to leave its entries
 * with category id 0 rather than removing them.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.category.edit.CategoryEditFragment;
import app.category.edit.CategoryListFragment;
import app.obvito.db.Category;
import app.obvito.db.CategoryDao;
import app.obvito.db.DatabaseHelper;
import app.obvito.db.Transaction;
import com.fenbevik.obvito.ui.main.MainActivity;
import preferences.PreferenceStore;

/**
 * Categories: added from the input grid's last tile and from the settings row; the expense list
 * (CategoryListFragment, hosted in MainActivity as its edit screen is) renames, reorders and deletes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CategoryTest {

    /**
     * Type index of expense categories; it is passed to the list fragment, given to seeded entries
     * and compared with a category's index.
     */
    private static final int EXPENSE = 0;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCategoryAddedFromTheInputGridWithNameIconAndColourShowsInTheGrid() {
        Activity main = start();
        RecyclerView grid = main.findViewById(R.id.recyclerCategory);
        grid.getChildAt(grid.getChildCount() - 1).performClick();   // the "add category" tile
        idle();
        Fragment edit = current(main);
        assertTrue(edit instanceof CategoryEditFragment);
        ((EditText) edit.requireView().findViewById(R.id.inputField)).setText("Pets");
        ((RecyclerView) edit.requireView().findViewById(R.id.suggestionList)).getChildAt(20).performClick();
        ((RecyclerView) edit.requireView().findViewById(R.id.formListView)).getChildAt(3).performClick();
        // Child 20 of the icon list and child 3 of the colour list are picked above; the save is
        // expected to store icon id 104 and Const.COLORS[3].
        edit.requireView().findViewById(R.id.saveButton).performClick();
        idle();

        Category pets = byName("Pets");
        assertEquals(EXPENSE, pets.getIndex());
        assertEquals(104, pets.getCategoryId());            // the 21st icon
        assertEquals(Const.COLORS[3], pets.getColor());
        List<String> names = gridNames(main.findViewById(R.id.recyclerCategory));
        assertEquals("Pets", names.get(names.size() - 2));  // before the "add category" tile
    }

    @Test
    public void theSettingsRowOpensTheAddScreenWhichRefusesAnEmptyName() {
        Activity main = start();
        // The settings row's fragment is returned by openOthersRow, and its category row leads to
        // the same add screen as the grid tile.
        StartScreen.openOthersRow(main, R.id.settingsRow).requireView().findViewById(R.id.rowCategoryEdit).performClick();
        idle();
        Fragment edit = current(main);
        assertTrue(edit instanceof CategoryEditFragment);
        int before = new CategoryDao(context).getAll().size();
        // Saving with the name still empty must set an error on the field and insert nothing, as
        // the unchanged count then shows.
        edit.requireView().findViewById(R.id.saveButton).performClick();
        idle();
        assertTrue(((EditText) edit.requireView().findViewById(R.id.inputField)).getError() != null);
        assertEquals(before, new CategoryDao(context).getAll().size());
        ((EditText) edit.requireView().findViewById(R.id.inputField)).setText("Gifts");
        edit.requireView().findViewById(R.id.saveButton).performClick();
        idle();
        assertEquals(before + 1, new CategoryDao(context).getAll().size());
    }

    @Test
    public void renamingABuiltInCategoryKeepsTheNewNameInsteadOfTheLanguagesName() {
        Activity main = start();
        RecyclerView list = openList(main);
        list.getChildAt(0).performClick();                    // Food, built in (id 1)
        idle();
        Fragment edit = current(main);
        ((EditText) edit.requireView().findViewById(R.id.inputField)).setText("Meals");
        // Food is built in; after this rename the new name must win over the language's list.
        edit.requireView().findViewById(R.id.saveButton).performClick();
        idle();

        assertEquals("Meals", names(current(main)).get(0));
        // The edited built-in ids are kept in a preference string, which is expected to hold the
        // quoted id "1".
        assertTrue(PreferenceStore.Companion.get(context).getString("KEY_CATEGORY_EDITED", "[]").contains("\"1\""));
        // An unedited built-in name still comes from the language's list, whatever the database holds.
        Category daily = byName("Daily goods");
        daily.setName("stored name");
        new CategoryDao(context).update(daily);
        assertEquals("Daily goods", daily.getLocalizedName(context));
    }

    @Test
    public void renamingToAnotherCategorysNameIsRefused() {
        Activity main = start();
        // Row 2 of the expense list is Transport, which is then renamed to Food, a name already
        // taken.
        openList(main).getChildAt(2).performClick();          // Transport
        idle();
        Fragment edit = current(main);
        ((EditText) edit.requireView().findViewById(R.id.inputField)).setText("Food");
        edit.requireView().findViewById(R.id.saveButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.error_name_duplicated),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the duplicate-name dialog the edit screen stays open and Transport keeps its old
        // name.
        assertTrue(current(main) instanceof CategoryEditFragment);
        assertTrue(byName("Transport") != null);
    }

    @Test
    public void draggingACategoryDownSwapsItsPlaceAndTheInputGridFollows() {
        Activity main = start();
        RecyclerView list = openList(main);
        dragDownOneRow(list, 1);                              // Daily goods below Transport
        List<String> expected = List.of("Food", "Transport", "Daily goods");
        assertEquals(expected, names(current(main)).subList(0, 3));

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_calendar);
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_input);
        idle();
        // Leaving the input tab and coming back builds the grid again, so it must show the order
        // saved by the drag.
        assertEquals(expected, gridNames(main.findViewById(R.id.recyclerCategory)).subList(0, 3));
    }

    @Test
    public void swipingACategoryAwayDeletesItAndLeavesItsEntriesWithoutCategory() {
        Activity main = start();
        Category pets = new Category(-1, "Pets", 104, -1, "#FF0000", EXPENSE, 0, 0, -1);
        // The id from the insert is set on the object so that entryOf links the new entry to this
        // category.
        pets.setId(new CategoryDao(context).insert(pets));
        long entry = entryOf(pets);
        RecyclerView list = openList(main);
        // The swiped position is found by the row's shown name, since Pets is added after the
        // built-in categories.
        StartScreen.swipeLeft(list, names(current(main)).indexOf("Pets"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(names(current(main)).contains("Pets"));
        assertEquals(null, byName("Pets"));
        // The entry still exists, now with category id 0.
        assertEquals(0, categoryOf(entry));
    }

    @Test
    public void deletingFromTheEditScreenAlsoLeavesTheEntriesWithoutCategory() {
        Activity main = start();
        long entry = entryOf(byName("Transport"));
        openList(main).getChildAt(2).performClick();
        idle();
        // On the edit screen this view acts as delete; the confirming dialog follows.
        current(main).requireView().findViewById(R.id.scanButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // After a delete from the edit screen, the list screen is shown again without the
        // category.
        assertTrue(current(main) instanceof CategoryListFragment);
        assertFalse(names(current(main)).contains("Transport"));
        assertEquals(0, categoryOf(entry));
    }

    // --- the app ---

    private static Activity start() {
        // Draining the looper after first-run setup lets the input grid lay out its tiles before a
        // test reads it.
        Activity main = StartScreen.start();
        StartScreen.awaitFirstRun();
        idle();
        return main;
    }

    /** Hosts the expense list as the program hosts its screens (nothing in the built app opens it). */
    private static RecyclerView openList(Activity main) {
        ((MainActivity) main).replaceFragment(CategoryListFragment.Companion.newInstance(EXPENSE), true);
        // The fragment change is asynchronous, so the looper runs before its view is read.
        idle();
        return current(main).requireView().findViewById(R.id.recyclerView);
    }

    private static List<String> names(Fragment listFragment) {
        RecyclerView list = listFragment.requireView().findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Only rows now laid out as children are read, so the names follow the on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static List<String> gridNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.textCategory);
            TextView label = grid.getChildAt(i).findViewById(R.id.textCategoryLabel);
            // A grid tile shows its name in one of two views; whichever is visible is read.
            names.add((name.getVisibility() == View.VISIBLE ? name : label).getText().toString());
        }
        return names;
    }

    /** Presses the row's sort handle and drags it down by one row, then lets go. */
    private static void dragDownOneRow(RecyclerView list, int position) {
        // The row at the given position is the one whose sort handle is pressed.
        View row = list.getChildAt(position);
        View handle = row.findViewById(R.id.imageSort);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The handle's centre in the list's coordinates: for example, a handle at (300, 500) in
        // the window, the list at (0, 200) and a 48 by 48 handle give (324, 324).
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 12% of a row's height each add up to 1.2 rows; for example, a 100 px
            // row moves in 12 px steps to 120 px, enough to pass the next row.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() * 0.12f, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.2f, 0));
        // Two seconds of simulated time let the drop animation and any delayed saving finish
        // before the order is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // --- data ---

    private Category byName(String name) {
        // Compares the stored name, not the localized one, and returns null when no category
        // matches.
        for (Category c : new CategoryDao(context).getAll()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    private long entryOf(Category category) {
        // A 500 expense dated now, assigned to the given category.
        Transaction t = new Transaction();
        t.setInputDate(System.currentTimeMillis());
        t.setAmount(500);
        t.setCategoryId((int) category.getId());
        t.setType(EXPENSE);
        return new DatabaseHelper(context).insert(t);
    }

    private int categoryOf(long entryId) {
        for (Transaction t : new DatabaseHelper(context).fetchAllTransactions()) {
            if (t.getId() == entryId) {
                return t.getCategoryId();
            }
        }
        // A deleted entry fails the test, so an entry left without a category is told apart from
        // one that was removed.
        throw new AssertionError("entry " + entryId + " is gone");
    }

    private static void idle() {
        // Runs all queued main-looper tasks without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
