/*
 * Places home-screen widgets through Robolectric's shadow AppWidgetManager over three seeded
 * entries, reads the texts of the views they render, and follows their taps into the app. Each
 * test first runs startWithEntries, so the widgets read a database that already holds the first
 * run's data and the entries. A tap either starts an activity or sends a broadcast, which deliver
 * hands to the widget's provider. Both paths clear the earlier started intents first and follow
 * the resulting intent with StartScreen.follow. Expected amounts are built with the app's own
 * currency formatter, so they match what the widgets print.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.obvito.db.DatabaseHelper;
import app.obvito.db.Transaction;
import calendar.CalendarFragment;
import preferences.PreferenceStore;
import com.fenbevik.obvito.arch.extensions.CommonExtensionsKtKt;
import com.fenbevik.obvito.ui.input.InputFragment;
import com.fenbevik.obvito.ui.main.MainActivity;
import com.fenbevik.obvito.ui.tutorial.TutorialActivity;
import com.fenbevik.obvito.ui.widgetprovider.WidgetConfigureActivity;
import com.fenbevik.obvito.ui.widgetprovider.balance.WidgetBalance2x2Provider;
import com.fenbevik.obvito.ui.widgetprovider.calendar.WidgetCalendar4x4Provider;
import com.fenbevik.obvito.ui.widgetprovider.calendar.WidgetThreeWeeksProvider;
import com.fenbevik.obvito.ui.widgetprovider.calendar.WidgetTwoWeeksProvider;
import com.fenbevik.obvito.ui.widgetprovider.input.WidgetEnterExpenseProvider;
import com.fenbevik.obvito.ui.widgetprovider.input.WidgetInputProvider;
import com.fenbevik.obvito.ui.widgetprovider.report.ReportWidgetService;
import com.fenbevik.obvito.ui.widgetprovider.report.WidgetReport4x2CarryOverAndBalanceProvider;
import com.fenbevik.obvito.ui.widgetprovider.report.WidgetReport4x4Provider;
import com.fenbevik.obvito.ui.widgetprovider.total.WidgetTotalProvider;

/**
 * Home-screen widgets placed through the AppWidgetManager over entries of today (300 expense, 1000
 * income) and one older income of 500 before the month period; and their taps, followed from the
 * splash screen into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * createWidget places a widget of the provider and layout and returns its id; getViewFor gives
     * the view that widget currently renders.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    @Test
    public void inputWidgetsOpenTheInputTabOnTheirType() {
        startWithEntries();
        int input = widgets.createWidget(WidgetInputProvider.class, R.layout.widget_input);
        assertEquals(context.getString(R.string.income), text(input, R.id.income_text));
        // inputType reads ARG_TYPE from the input fragment of the activity the tap ends on: the
        // income button gives 1, and the expense widget below gives 0.
        assertEquals(1, inputType(tap(input, R.id.income_button)));

        int expense = widgets.createWidget(WidgetEnterExpenseProvider.class, R.layout.widget_enter_expense);
        assertEquals(0, inputType(tap(expense, R.id.widget_root)));
    }

    @Test
    public void balanceAndReportWidgetsShowTheSumsOfTheMonthPeriod() {
        startWithEntries();
        int balance = widgets.createWidget(WidgetBalance2x2Provider.class, R.layout.widget_balance_2x2);
        // 700 is today's 1000 income less its 300 expense. The 500 income three months back lies
        // before the month period, so it is not in the balance. A positive balance leaves the sign
        // text empty.
        assertEquals(money(700), text(balance, R.id.amountText));
        assertEquals("", text(balance, R.id.signText));

        int report = widgets.createWidget(WidgetReport4x2CarryOverAndBalanceProvider.class,
                R.layout.widget_report_4x2_carry_over_and_balance);
        assertEquals(money(300), text(report, R.id.expenseAmount));
        assertEquals(money(1000), text(report, R.id.incomeAmount));
        assertEquals(money(700), text(report, R.id.balanceAmount));
        // The carry-over is the older 500 income, and the total adds it to the period's balance:
        // 700 + 500 = 1200.
        assertEquals(money(500), text(report, R.id.carryOverAmount));
        assertEquals(money(1200), text(report, R.id.totalAmount));

        int list = widgets.createWidget(WidgetReport4x4Provider.class, R.layout.widget_report_4x4);
        assertEquals(money(300), text(list, R.id.tvExpenseAmount));
        assertEquals(money(700), text(list, R.id.tvBalanceAmount));
        int total = widgets.createWidget(WidgetTotalProvider.class, R.layout.widget_total);
        assertEquals(money(1000), text(total, R.id.tvIncome));
        assertEquals(money(700), text(total, R.id.tvBalanceTotal));

        // A new entry reaches the placed widgets through UpdateWidgetReceiver (date change).
        add(System.currentTimeMillis(), 900, 0);
        // setPackage limits the date-change broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED).setPackage(context.getPackageName()));
        idle();
        // The extra 900 expense turns the balance into 700 − 900 = −200, shown as the amount 200
        // with a separate minus sign; the expense total grows to 300 + 900 = 1200.
        awaitText(balance, R.id.amountText, money(200));
        assertEquals("-", text(balance, R.id.signText));
        awaitText(total, R.id.tvExpenseTotal, money(1200));

        // The balance widget's tap opens the app as the launcher does.
        assertTrue(tap(balance, R.id.clickTarget) instanceof MainActivity);
    }

    @Test
    public void calendarWidgetsShowTheDaySumsAndOpenTheCalendarTab() {
        startWithEntries();
        int month = widgets.createWidget(WidgetCalendar4x4Provider.class, R.layout.widget_calendar);
        List<String> cells = texts(widgets.getViewFor(month).findViewById(R.id.eventList));
        assertTrue(cells.toString(), cells.contains(money(300)) && cells.contains(money(1000)));
        // The 500 income dates three months back, outside the shown month, so none of the day
        // cells carries it.
        assertTrue(cells.toString(), !cells.contains(money(500)));

        int twoWeeks = widgets.createWidget(WidgetTwoWeeksProvider.class, R.layout.widget_two_weeks);
        cells = texts(widgets.getViewFor(twoWeeks).findViewById(R.id.day_rows_container));
        // texts() keeps only non-empty texts drawn in a visible colour, so the count is fixed: 14
        // + 2 for two weeks here, and 21 + 2 for three weeks below.
        assertEquals(14 + 2, cells.size());
        assertTrue(cells.toString(), cells.contains(money(300)) && cells.contains(money(1000)));

        int threeWeeks = widgets.createWidget(WidgetThreeWeeksProvider.class, R.layout.widget_calendar);
        assertEquals(21 + 2, texts(widgets.getViewFor(threeWeeks).findViewById(R.id.eventList)).size());

        FragmentActivity main = (FragmentActivity) tap(month, R.id.clickTarget);
        // The month widget's tap ends on the main activity, showing the fragment tagged calendar.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("calendar") instanceof CalendarFragment);
    }

    @Test
    public void reportListRowOpensTheEntryForEditing() {
        startWithEntries();
        RemoteViewsFactoryRows rows = new RemoteViewsFactoryRows();
        // Only today's two entries become rows; the older 500 income falls before the period.
        assertEquals(2, rows.factory.getCount());
        // Row 0 is the income, and its amount carries a leading plus sign.
        assertEquals("+" + money(1000), rowText(rows.factory.getViewAt(0), R.id.rowAmount));

        long id = rows.factory.getItemId(0);
        // Builds by hand the broadcast that a row tap carries, with the row's item id as
        // EXTRA_ID_DATA, and hands it straight to a new provider instance.
        Intent rowTap = new Intent("ACTION_EDIT_DATA").putExtra("EXTRA_ID_DATA", id);
        FragmentActivity main = (FragmentActivity) deliver(new WidgetReport4x4Provider(), rowTap);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof InputFragment);
        // The input fragment receives the entry with that same id as its ARG_DATA argument.
        assertEquals(id, ((Transaction) shown.requireArguments().getSerializable("ARG_DATA")).getId());
    }

    @Test
    public void withoutPremiumTheConfigureScreenOffersTheUpgradeWhichOpensThePurchase() throws Exception {
        startWithEntries();
        int balance = widgets.createWidget(WidgetBalance2x2Provider.class, R.layout.widget_balance_2x2);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, balance);
        Activity offer = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().get();
        assertTrue(StartScreen.visibleTexts(offer).contains(context.getString(R.string.widget_configure_upgrade)));
        // While the screen only offers the upgrade, its result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offer).getResultCode());

        // The button's debounce keeps the last click time of every view in a static, on the wall
        // clock: let a click of the test before pass out of its 400 ms window first.
        Thread.sleep(450);
        offer.findViewById(R.id.btnUpgrade).performClick();
        idle();
        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals("ACTION_LAUNCH_APP_OPEN_PREMIUM", next.getAction());
        // Following the premium intent runs the purchase flow, which ends by showing a dialog.
        StartScreen.follow(next);
        // The billing stand-in answers unpaid: the purchase ends with the purchase error.
        List<String> texts = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // getLatestDialog is the last dialog shown in this run; its texts must include the
        // purchase error message.
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.purchase_error_message)));
    }

    @Test
    public void theSetupScreenSavesAndHandsAWidgetTapOnToTheMainScreen() throws Exception {
        StartScreen.start();
        StartScreen.awaitFirstRun();
        Intent tap = new Intent(context, TutorialActivity.class).setAction("ACTION_CLICK_WIDGET_INPUT")
                .putExtra("WIDGET_INPUT_TYPE_EXTRAS", 1);
        Activity setup = Robolectric.buildActivity(TutorialActivity.class, tap).setup().get();
        idle();
        // The theme step: the picker hands the chosen theme back to the setup screen.
        Thread.sleep(450);
        setup.findViewById(R.id.layoutChangeTheme).performClick();
        idle();
        ((androidx.viewpager.widget.ViewPager) setup.findViewById(R.id.viewPager)).setCurrentItem(2003);
        // The pager item chosen before actionButton decides which theme is handed back; the setup
        // screen then names the theme at index 3 of themeNames.
        setup.findViewById(R.id.actionButton).performClick();
        idle();
        assertEquals(context.getResources().getStringArray(R.array.themeNames)[3],
                ((TextView) setup.findViewById(R.id.tvThemeName)).getText().toString());
        Thread.sleep(450);
        setup.findViewById(R.id.buttonSave).performClick();
        idle();
        // Saving writes the picked index 3 to theme_setting and marks the tutorial done in the
        // preference store.
        assertEquals(3, app.dialogs.AppUtils.helper.getSetting(context, "theme_setting"));
        assertTrue(PreferenceStore.Companion.getInstance(context).getBoolean("KEY_TUTORIAL_DONE", false));
        // The setup screen's next activity, followed to its end, opens the input tab on type 1,
        // the type that the widget tap carried.
        assertEquals(1, inputType(StartScreen.follow(shadowOf(setup).getNextStartedActivity())));
    }

    /** The report widget's list factory, as its RemoteViewsService hands it out. */
    private final class RemoteViewsFactoryRows {
        final android.widget.RemoteViewsService.RemoteViewsFactory factory;

        RemoteViewsFactoryRows() {
            ReportWidgetService service = Robolectric.setupService(ReportWidgetService.class);
            factory = service.onGetViewFactory(new Intent(context, ReportWidgetService.class));
            // The factory is driven as a widget host drives it, onCreate and then
            // onDataSetChanged, before getCount or getViewAt is read.
            factory.onCreate();
            factory.onDataSetChanged();
        }
    }

    private void startWithEntries() {
        StartScreen.start();
        // Waits until the first run's settings row and categories are stored before any entry is
        // inserted.
        StartScreen.awaitFirstRun();
        long today = System.currentTimeMillis();
        add(today, 300, 0);
        add(today, 1000, 1);
        // Three months back puts the 500 income before the current month period, so it appears
        // only as carry-over.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -3);
        add(before.getTimeInMillis(), 500, 1);
    }

    /**
     * Type 0 is an expense and 1 an income, as the sums above show; every entry uses category 1.
     */
    private void add(long day, long amount, int type) {
        Transaction t = new Transaction();
        t.setInputDate(day);
        t.setAmount(amount);
        t.setType(type);
        t.setCategoryId(1);
        new DatabaseHelper(context).insert(t);
    }

    private String money(long amount) {
        return CommonExtensionsKtKt.formatCurrency(context, amount);
    }

    private String text(int widget, int id) {
        return shown(widgets.getViewFor(widget).findViewById(id));
    }

    private String rowText(RemoteViews row, int id) {
        // apply inflates the row's RemoteViews into a real view; no parent is needed just to read
        // its text.
        return shown(row.apply(context, null).findViewById(id));
    }

    /** The text of a widget's view, which must be drawn in a colour that shows. */
    private static String shown(TextView view) {
        // Alpha 0 is a fully transparent text colour, so a text that could not be seen fails here.
        assertTrue("drawn in colour 0: " + view.getText(), Color.alpha(view.getCurrentTextColor()) != 0);
        return view.getText().toString();
    }

    /**
     * Taps a view of the widget. A tap that comes back to the provider as a broadcast is handed to
     * it, as the system does; the activity it starts is then followed from the splash screen.
     */
    private Activity tap(int widget, int id) {
        // Clears the intents started earlier, so the read below returns only what this tap
        // started.
        drainStarted();
        widgets.getViewFor(widget).findViewById(id).performClick();
        idle();
        Intent started = shadowOf(context).getNextStartedActivity();
        // A tap whose pending intent starts an activity is followed directly.
        if (started != null) {
            return StartScreen.follow(started);
        }
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertTrue("the tap sent nothing", !sent.isEmpty());
        // Otherwise the latest recorded broadcast is taken as the tap's and delivered to the
        // widget's own provider. The list is never cleared, so only its last entry counts.
        return deliver(widgets.getAppWidgetProviderFor(widget), sent.get(sent.size() - 1));
    }

    /** Waits for the update that the receiver sends from its background coroutine. */
    private void awaitText(int widget, int id, String expected) {
        long end = System.currentTimeMillis() + 10_000;
        // Idles the main looper until the text matches or ten seconds pass; on a timeout, the
        // assertEquals after the loop reports the last text shown.
        while (!text(widget, id).equals(expected) && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(expected, text(widget, id));
    }

    private Activity deliver(AppWidgetProvider provider, Intent broadcast) {
        drainStarted();
        // onReceive is called directly, as the system would call it, and the activity it starts is
        // then followed.
        provider.onReceive(context, broadcast);
        idle();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull("the provider started nothing", started);
        return StartScreen.follow(started);
    }

    private void drainStarted() {
        // Pops started intents until none is left; the loop body is empty on purpose.
        while (shadowOf(context).getNextStartedActivity() != null) {
            // started before the tap
        }
    }

    private static int inputType(Activity main) {
        Fragment input = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("input");
        // requireArguments throws if the input fragment has no arguments, which fails the test.
        return input.requireArguments().getInt("ARG_TYPE");
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Unlike StartScreen.collect, this ignores view visibility but skips texts drawn in a
            // transparent colour.
            if (!text.isEmpty() && Color.alpha(((TextView) view).getCurrentTextColor()) != 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        // Runs every task that is due now on the main looper, including posted widget updates and
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
