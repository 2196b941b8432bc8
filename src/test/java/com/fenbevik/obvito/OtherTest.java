/*
 * Tests for the others tab and what it leads to. StartScreen.openOthersRow taps a row and returns
 * the fragment then shown; rows that start activities are checked through the next Intent recorded
 * by the activity's Robolectric shadow, and StartScreen.follow turns such an Intent into the
 * started activity so its WebView's last loaded URL can be read. Other checks read preference keys
 * and dialogs: the analytics switch, the remove-ads state and the app-open counters behind the
 * review prompt.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenbevik.obvito.StartScreen.current;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.theme.ThemePickerFragment;
import billing.RemovedAdsState;
import com.fenbevik.obvito.arch.extensions.CommonExtensionsKtKt;
import com.fenbevik.obvito.ui.others.backup.BackUpRestoreActivity;
import com.fenbevik.obvito.ui.others.backup.BackupFragment;
import com.fenbevik.obvito.ui.webview.CommonWebViewActivity;
import preferences.PreferenceStore;
import ui.settings.AboutFragment;
import ui.settings.SettingsFragment;

/** The others tab: its rows, about and settings, web pages, the remove-ads purchase, the review prompt. */
@RunWith(RobolectricTestRunner.class)
public class OtherTest {

    /**
     * Application context from Robolectric, used for strings and the preference store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachRowOfTheOthersTabOpensItsScreen() {
        Activity main = start();
        // The settings row shows app.settings.SettingsFragment, a different class from the
        // imported ui.settings.SettingsFragment checked in the analytics test.
        assertEquals(app.settings.SettingsFragment.class, StartScreen.openOthersRow(main, R.id.settingsRow).getClass());
        assertEquals(AboutFragment.class, StartScreen.openOthersRow(main, R.id.categoriesRow).getClass());
        assertEquals(ThemePickerFragment.class, StartScreen.openOthersRow(main, R.id.themeRow).getClass());
        assertEquals(BackupFragment.class, StartScreen.openOthersRow(main, R.id.backupRow).getClass());

        StartScreen.openOthersRow(main, R.id.backupRestoreRow);
        // next(main) takes the Intent the row just started, so each check reads the Intent of the
        // row opened right before it.
        assertEquals(BackUpRestoreActivity.class.getName(), next(main).getComponent().getClassName());
        StartScreen.openOthersRow(main, R.id.helpRow);
        Intent help = next(main);
        assertEquals(CommonWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("HelpFAQ", help.getStringExtra("EXTRA_TO_SCREEN_NAME"));
        StartScreen.openOthersRow(main, R.id.diaryRow);
        // The diary row starts an Intent whose data is a store page address, not an activity of
        // this app.
        assertEquals("http://play.google.com/store/apps/details?id=com.fenbevik.diary", next(main).getDataString());
    }

    @Test
    public void webPagesOpenWithTheirAddressAndHelpOffersAContactMail() {
        Activity main = start();
        StartScreen.openOthersRow(main, R.id.helpRow);
        Activity help = StartScreen.follow(next(main));
        assertEquals("https://help-center.example/hc/en-us", loadedUrl(help));

        help.findViewById(R.id.contactText).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@app-maker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Fragment about = StartScreen.openOthersRow(main, R.id.categoriesRow);
        about.requireView().findViewById(R.id.uiAboutItemTerm).performClick();
        // Terms open in the app's web view as an activity started from the about screen.
        assertEquals("https://docs-host.example/apps/obvito/android/en/tos.html", loadedUrl(StartScreen.follow(next(main))));
        // No browser is installed here, so the privacy policy opens in the app's web view.
        about.requireView().findViewById(R.id.uiAboutItemSupport).performClick();
        assertEquals("https://app-maker.example/policyredirect.html", loadedUrl(StartScreen.follow(next(main))));
    }

    @Test
    public void theAnalyticsSwitchIsKeptAndHandedToAnalyticsConsent() throws Exception {
        Activity main = start();
        Fragment about = StartScreen.openOthersRow(main, R.id.categoriesRow);
        about.requireView().findViewById(R.id.uiAboutItemUpgrade).performClick();
        idle();
        Fragment settings = current(main);
        // The upgrade item in about opens the ui.settings SettingsFragment; the fragment itself is
        // the failure message.
        assertTrue(String.valueOf(settings), settings instanceof SettingsFragment);
        // The first run stores consent as given.
        CompoundButton share = settings.requireView().findViewById(R.id.uiShareAnalytics);
        assertTrue(share.isChecked());
        // Consent is handed to analytics as the string "true" or "false" under
        // allow_personalized_ads.
        assertEquals("true", analyticsProperty("allow_personalized_ads"));

        // One click stores false under KEY_SHARE_ANALYTICS and hands "false" to analytics.
        share.performClick();
        assertFalse(PreferenceStore.Companion.getInstance(context).getBoolean("KEY_SHARE_ANALYTICS", true));
        assertEquals("false", analyticsProperty("allow_personalized_ads"));

        // A fresh start shows the switch as stored, unchecked, and clicking it again hands "true"
        // on.
        Activity again = start();
        StartScreen.openOthersRow(again, R.id.categoriesRow).requireView().findViewById(R.id.uiAboutItemUpgrade).performClick();
        idle();
        share = current(again).requireView().findViewById(R.id.uiShareAnalytics);
        assertFalse(share.isChecked());
        share.performClick();
        assertEquals("true", analyticsProperty("allow_personalized_ads"));
    }

    @Test
    public void aPurchaseAttemptEndsUnpaidWithThePurchaseErrorAndTheAdsStay() {
        Activity main = start();
        // The banner goes through the ad stand-in, which loads no ad.
        ViewGroup ads = main.findViewById(R.id.ad_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(0, ((AdView) ads.getChildAt(0)).getChildCount());

        // Opening this row starts a purchase attempt, which ends with the purchase error dialog
        // read below.
        Fragment others = StartScreen.openOthersRow(main, R.id.purchaseRow);
        List<String> texts = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.purchase_error_message)));
        // The attempt is stored as checked but not purchased, and ads keep showing.
        assertEquals(RemovedAdsState.CHECKED_NOT_PURCHASED.getValue(),
                PreferenceStore.Companion.getInstance(context).getInt("KEY_REMOVED_ADS_STATE", -1));
        assertTrue(CommonExtensionsKtKt.shouldShowAds(main));
        // Nothing owned, so there is nothing to restore.
        assertFalse(others.requireView().findViewById(R.id.restoreRow).isEnabled());
    }

    @Test
    public void theReviewPromptShowsOnTheFifthOpenOnceADayHasPassed() {
        PreferenceStore store = PreferenceStore.Companion.getInstance(context);
        // First open two days ago with a count of 3: the next start raises it to 4 without a
        // prompt, and the one after raises it to 5 and shows it.
        store.put("KEY_FIRST_TIME_OPEN_APP", System.currentTimeMillis() - 2 * 86_400_000L);
        store.put("KEY_OPEN_APP_COUNT", 3);
        start();
        assertNull(ratingDialog());
        assertEquals(4, store.getInt("KEY_OPEN_APP_COUNT", 0));

        start();
        assertNotNull(ratingDialog());
        assertEquals(5, store.getInt("KEY_OPEN_APP_COUNT", 0));
    }

    @Test
    public void theReviewPromptWaitsForTheFirstDayToPass() {
        PreferenceStore store = PreferenceStore.Companion.getInstance(context);
        // First open is now, so the start neither counts nor prompts and the count stays at 4.
        store.put("KEY_FIRST_TIME_OPEN_APP", System.currentTimeMillis());
        store.put("KEY_OPEN_APP_COUNT", 4);
        start();
        assertNull(ratingDialog());
        assertEquals(4, store.getInt("KEY_OPEN_APP_COUNT", 0));
    }

    private static Activity start() {
        Activity main = StartScreen.start();
        StartScreen.awaitFirstRun();
        return main;
    }

    private static Intent next(Activity main) {
        // Returns the next Intent the activity started and removes it from the shadow's record, or
        // null when none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String loadedUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static View ratingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing; otherwise the dialog's tv_later view, which is also null
        // when the latest dialog is not the rating prompt.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_later);
    }

    @SuppressWarnings("unchecked")
    private static String analyticsProperty(String name) throws Exception {
        // Reads FirebaseAnalytics' private userProperties map by reflection; a renamed field
        // throws NoSuchFieldException and fails the test.
        Field field = FirebaseAnalytics.class.getDeclaredField("userProperties");
        field.setAccessible(true);
        return ((Map<String, String>) field.get(FirebaseAnalytics.getInstance(null))).get(name);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Walks the view tree depth first, adding a TextView's text before its children's, so the
        // dialog's texts come in tree order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
