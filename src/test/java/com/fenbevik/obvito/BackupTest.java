/*
 * Robolectric tests that drive the backup, restore and CSV export flows the way a user reaches
 * them. Each test calls start, seeds rows through the DAOs on the shared application context,
 * opens a screen from the others tab and clicks buttons and dialog options. After each click, idle
 * runs the main looper so that dialogs and started activities appear. Work that finishes on
 * background threads is waited for with await. Each test then checks the message of the last alert
 * and reads the database back. The option, restore and alertMessage helpers all work on the last
 * dialog that Robolectric recorded.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fenbevik.obvito.StartScreen.current;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.BackupFileListDialog;
import app.dialogs.AppUtils;
import app.obvito.db.Category;
import app.obvito.db.CategoryDao;
import app.obvito.db.DatabaseHelper;
import app.obvito.db.DatabaseHelper2;
import app.obvito.db.DbCleaner;
import app.obvito.db.FixedCostDao;
import app.obvito.db.RecurringEntry;
import app.obvito.db.Transaction;
import com.fenbevik.obvito.ui.others.backup.BackUpRestoreActivity;
import com.fenbevik.obvito.ui.others.backup.BackupFragment;
import preferences.PreferenceStore;

/** The others tab's backup/restore screen and CSV export. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The helpers build every DAO and DatabaseHelper on this application, so the rows they add are
     * the ones the screens back up and restore.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSharedBackupRestoresEverythingFromStorageIntoAnEmptiedDatabase() throws Exception {
        Activity main = start();
        // A name with a comma and quotes checks that CSV quoting survives the round trip.
        Category pets = new Category(-1, "Pets, \"home\"", 104, -1, "#FF0000", 0, 0, 0, 30);
        pets.setId(new CategoryDao(context).insert(pets));
        add((int) pets.getId(), 1200, "Cat food, \"dry\"");
        long rent = fixedCost();
        // A renamed built-in category, recorded as edited the way the category screen saves it.
        Category food = new CategoryDao(context).getAll().stream().filter(c -> c.getId() == 1).findFirst().get();
        food.setName("Groceries");
        new CategoryDao(context).update(food);
        // Lists id 1 as edited, so the rename below is expected back through getLocalizedName
        // after the restore.
        PreferenceStore.Companion.getInstance(context).putString("KEY_CATEGORY_EDITED", "[\"1\"]");
        // The count is taken after the custom category is added, so the restore must bring that
        // category back as well.
        int categories = new CategoryDao(context).getAll().size();

        Activity backup = openBackupRestore(main);
        backup.findViewById(R.id.backUpButton).performClick();
        idle();
        // Option one shares the file; the started activity is a chooser whose EXTRA_INTENT holds
        // the ACTION_SEND.
        option(R.id.optionOneButton);
        await(() -> shadowOf(backup).peekNextStartedActivity() != null);
        Intent send = shadowOf(backup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes out through the app's FileProvider authority instead of a file URI.
        assertEquals("com.fenbevik.obvito.fileprovider", shared.getAuthority());

        // After these resets the category list is empty, as the next assertion checks; clearing
        // the edited list means the restore must bring back the rename on its own.
        DbCleaner.INSTANCE.resetSettingsTable(context);
        DbCleaner.INSTANCE.resetDailyDatas(context);
        DbCleaner.INSTANCE.resetFixedCosts(context);
        PreferenceStore.Companion.getInstance(context).putString("KEY_CATEGORY_EDITED", "[]");
        assertTrue(new CategoryDao(context).getAll().isEmpty());

        backup.findViewById(R.id.restoreButton).performClick();
        idle();
        // Restore option one lists the backups kept in storage rather than opening a picker.
        option(R.id.optionOneButton);
        await(() -> ((FragmentActivity) backup).getSupportFragmentManager().findFragmentByTag("") instanceof BackupFileListDialog);
        BackupFileListDialog list = (BackupFileListDialog) ((FragmentActivity) backup).getSupportFragmentManager().findFragmentByTag("");
        RecyclerView files = list.getDialog().findViewById(R.id.rvListFile);
        // A RecyclerView creates no view holders until it is measured and laid out, so the first
        // row's radio button exists only after these two calls.
        files.measure(0, 0);
        files.layout(0, 0, 1000, 1000);
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioButton).performClick();
        list.getDialog().findViewById(R.id.tvOkFile).performClick();
        idle();
        restore(backup);

        assertEquals(context.getString(R.string.restoreSuccessMessage), alertMessage());
        assertEquals(categories, new CategoryDao(context).getAll().size());
        assertTrue(names().contains("Pets, \"home\""));
        Category restoredFood = new CategoryDao(context).getAll().stream().filter(c -> c.getId() == 1).findFirst().get();
        // getLocalizedName returns the stored name, not a translated default, because id 1 is
        // marked as edited.
        assertEquals("Groceries", restoredFood.getLocalizedName(context));
        Transaction entry = new DatabaseHelper(context).fetchAllTransactions().stream()
                .filter(t -> t.getAmount() == 1200).findFirst().get();
        assertEquals("Cat food, \"dry\"", entry.getMemo());
        // The entry still points at the custom category's id, so the restore keeps category ids.
        assertEquals(pets.getId(), entry.getCategoryId());
        List<RecurringEntry> costs = new FixedCostDao(context).fetchAllWithHolidays();
        assertEquals(1, costs.size());
        // The restored fixed cost keeps the id it had before the wipe.
        assertEquals(rent, costs.get(0).getId());
        assertEquals("Rent", costs.get(0).getTitle());
        assertEquals(800L, costs.get(0).getCategoryId());
        assertEquals(6, costs.get(0).getDayOfMonth());
    }

    @Test
    public void aBackupSavedThroughTheDocumentPickerHoldsTheEntries() throws Exception {
        // Saves through ACTION_CREATE_DOCUMENT into a temporary file, then reads the CSV back.
        Activity main = start();
        add(1, 450, "Coffee");
        File file = saveThroughDocumentPicker(openBackupRestore(main));

        assertEquals(context.getString(R.string.backupSuccessMessage), alertMessage());
        String csv = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(csv, csv.startsWith("inputDate,amount,memo,type,categoryId,"));
        // The row quotes the memo and category name and writes type 0 as Expense; for example, 450
        // in category 1 gives ,450,"Coffee",Expense,1,"Food",.
        assertTrue(csv, csv.contains(",450,\"Coffee\",Expense,1,\"Food\","));
    }

    @Test
    public void aBackupThatCannotReadEveryEntryReportsFailure() throws Exception {
        Activity main = start();
        add(1, 450, "Coffee");
        add(1, 300, "Tea");
        // A non-numeric input_date makes one of the two rows unreadable, and that alone is enough
        // to get the failure alert.
        DatabaseHelper2.Companion.getInstance(context).getDatabase()
                .execSQL("UPDATE daily_datas SET input_date = 'soon' WHERE memo = 'Tea'");
        saveThroughDocumentPicker(openBackupRestore(main));

        assertEquals(context.getString(R.string.backupFailedMessage), alertMessage());
    }

    @Test
    public void aPickedFileThatIsNoBackupIsRefusedAndTheDataStays() throws Exception {
        Activity main = start();
        add(1, 500, "Lunch");
        Activity backup = openBackupRestore(main);
        // A plain text file whose first line is not the backup header.
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "shopping list\nmilk,eggs\n".getBytes("UTF-8"));

        backup.findViewById(R.id.restoreButton).performClick();
        idle();
        // Option two opens the system picker for text files instead of the stored list.
        option(R.id.optionTwoButton);
        Intent pick = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("text/*", pick.getType());
        // receiveResult hands the file back as if the picker had returned it.
        shadowOf(backup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        restore(backup);

        assertEquals(context.getString(R.string.restoreFailedMessage), alertMessage());
        // The one entry and the default categories are still there, so a refused file changes
        // nothing.
        assertEquals(1, new DatabaseHelper(context).fetchAllTransactions().size());
        assertEquals(AppUtils.helper.getDefaultCategories(context).size(), new CategoryDao(context).getAll().size());
    }

    @Test
    public void aTextFileSharedToTheAppRestoresAnOlderBackupWithoutItsLastColumn() throws Exception {
        start();
        File file = File.createTempFile("backup", ".csv");
        // The header ends at fixedCostSettingLastInsertedToDailyData, the fixed-cost fields are
        // empty, and the date uses the yyyy/M/d pattern that the check below parses.
        Files.write(file.toPath(), ("inputDate,amount,memo,type,categoryId,categoryName,categoryIcon,categoryColor,"
                + "categoryIndex,fixedCostSettingId,fixedCostSettingStartDate,fixedCostSettingEndDate,"
                + "fixedCostSettingFrequency,fixedCostSettingLastInsertedToDailyData\n"
                + "2026/1/5,700,\"Tea\",Expense,1,\"Food\",categoryDefault0,FD8104,1,,,,,\n").getBytes("UTF-8"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Resolving the ACTION_SEND shows that a shared text/plain file reaches
        // BackUpRestoreActivity through its intent filter.
        send.setComponent(context.getPackageManager().resolveActivity(send, 0).getComponentInfo().getComponentName());
        assertEquals(BackUpRestoreActivity.class.getName(), send.getComponent().getClassName());

        // No option has to be chosen here: the shared file leads straight to the restore
        // confirmation.
        restore(StartScreen.follow(send));

        assertEquals(context.getString(R.string.restoreSuccessMessage), alertMessage());
        List<Transaction> entries = new DatabaseHelper(context).fetchAllTransactions();
        assertEquals(1, entries.size());
        assertEquals("Tea", entries.get(0).getMemo());
        assertEquals(700L, entries.get(0).getAmount());
        assertEquals(new java.text.SimpleDateFormat("yyyy/M/d").parse("2026/1/5").getTime(), entries.get(0).getInputDate());
        // Afterwards the category list holds only the file's one category.
        assertEquals(List.of("Food"), names());
    }

    @Test
    public void theOthersTabExportWritesAllEntriesInTheChosenEncoding() throws Exception {
        Activity main = start();
        // Japanese memos are needed so that Shift_JIS bytes can be told apart from UTF-8 bytes.
        add(1, 980, "昼食");
        add(1, 300, "バス");
        add(1, 150, "Tea, milk");
        Fragment export = StartScreen.openOthersRow(main, R.id.backupRow);
        assertTrue(export instanceof BackupFragment);
        export.requireView().findViewById(R.id.encodingInput).performClick();
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // optionTwo selects Shift_JIS, which the label check confirms.
        choice.findViewById(R.id.optionTwo).performClick();
        choice.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Shift_JIS", ((TextView) export.requireView().findViewById(R.id.encodingInput)).getText().toString());

        export.requireView().findViewById(R.id.exportButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The export is saved through ACTION_CREATE_DOCUMENT into a temporary file.
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File file = File.createTempFile("export", ".csv");
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();

        byte[] bytes = Files.readAllBytes(file.toPath());
        String csv = new String(bytes, Charset.forName("Shift_JIS"));
        assertTrue(csv, csv.contains("昼食") && csv.contains("バス"));
        // The type is written as an index followed by its label, for example ", 0:" and then the
        // expense label.
        assertTrue(csv, csv.contains(", 0:" + context.getString(R.string.expenseLabel)));
        // A memo with a comma is one quoted field.
        assertTrue(csv, csv.contains(",\"Tea, milk\", 1:"));
        // The same bytes do not decode to the memo as UTF-8, which shows that the chosen encoding
        // was applied.
        assertFalse(new String(bytes, "UTF-8").contains("昼食"));
        assertEquals(context.getString(R.string.exportSucceeded), alertMessage());
    }

    // --- the app, as a user reaches it ---

    private static Activity start() {
        Activity main = StartScreen.start();
        // Every test waits for first-run setup before touching data, so the default categories are
        // in place.
        StartScreen.awaitFirstRun();
        return main;
    }

    private static Activity openBackupRestore(Activity main) {
        StartScreen.openOthersRow(main, R.id.backupRestoreRow);
        // The backup/restore row starts an activity rather than a fragment; follow builds that
        // activity from the captured intent.
        return StartScreen.follow(shadowOf(main).getNextStartedActivity());
    }

    /** Backs up through the document picker into a new temporary file and waits for the result alert. */
    private static File saveThroughDocumentPicker(Activity backup) throws Exception {
        backup.findViewById(R.id.backUpButton).performClick();
        idle();
        option(R.id.optionTwoButton);
        Intent create = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File file = File.createTempFile("saved", ".csv");
        shadowOf(backup).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Advancing the clock by 100 ms lets delayed posts run, which idle alone does not do.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        await(() -> alertMessage() != null);
        return file;
    }

    /** Clicks a button of the three-option dialog shown last. */
    private static void option(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Confirms the restore (the negative button is the restore) and waits for its result alert. */
    private static void restore(Activity activity) {
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Checking the label first makes the test fail if the button roles change, instead of the
        // test cancelling without a sign.
        assertEquals(activity.getString(R.string.restoreConfirmButton),
                ((TextView) confirm.findViewById(R.id.negativeButton)).getText().toString());
        confirm.findViewById(R.id.negativeButton).performClick();
        await(() -> alertMessage() != null);
    }

    /** The message of the alert dialog shown last, when it is showing. */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returning null while no alert is showing lets await keep polling until the result alert
        // appears; a dismissed earlier alert does not count.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // An empty message also counts as no message.
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }

    /** Runs the main looper until the condition holds (work on background threads posts back to it). */
    private static void await(BooleanSupplier condition) {
        // awaitTrue fails with "timed out" if the condition never holds.
        StartScreen.awaitTrue("timed out", () -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Category c : new CategoryDao(context).getAll()) {
            // getName gives the stored name, unlike the getLocalizedName check on the built-in
            // category.
            names.add(c.getName());
        }
        return names;
    }

    private void add(int categoryId, long amount, String memo) {
        Transaction t = new Transaction();
        // Every entry is dated at the start of today, and type 0 is an expense, which the CSV
        // writes as Expense.
        t.setInputDate(AppUtils.helper.getStartOfToday().getTimeInMillis());
        t.setAmount(amount);
        t.setMemo(memo);
        t.setType(0);
        t.setCategoryId(categoryId);
        new DatabaseHelper(context).insert(t);
    }

    /** A monthly expense of 800 in category 1 from today, as the fixed cost screen stores and posts one. */
    private long fixedCost() {
        RecurringEntry entry = new RecurringEntry();
        entry.setStartDate(AppUtils.helper.getStartOfToday().getTimeInMillis());
        entry.setTitle("Rent");
        entry.setCategoryId(800L);   // the amount
        entry.setFrequency(1);       // the category
        entry.setDayOfMonth(6);      // monthly
        entry.setDayOfWeek(0);       // expense
        FixedCostDao dao = new FixedCostDao(context);
        // The returned id links both the holiday row and the posted entry to this fixed cost.
        long id = dao.addFixedCost(entry);
        // addHoliday takes the id as an int, so the long is narrowed here.
        dao.addHoliday((int) id, 0);
        Transaction posted = new Transaction();   // the entry saving it posts for today
        posted.setInputDate(entry.getStartDate());
        posted.setAmount(800);
        posted.setMemo("Rent");
        posted.setType(0);
        posted.setCategoryId(1);
        // Linking the entry to the fixed cost id means the backup writes the fixed-cost columns
        // for this row.
        posted.setFixedCostSettingId(id);
        new DatabaseHelper(context).insert(posted);
        return id;
    }

    private static void idle() {
        // Runs every task already queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
