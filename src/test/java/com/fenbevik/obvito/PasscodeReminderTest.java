/*
 * Drives the passcode lock and the daily reminder through Robolectric, reaching the app's screens
 * through StartScreen and the helpers imported from SettingsTest. Small static helpers supply
 * input and read results: one fills the four digit boxes, one empties the application's queue of
 * started activities, one writes the two settings that turn the lock on, and one computes the
 * alarm time a test expects. Because draining the queue empties it, tests drain it once before the
 * step under test, so only intents that step started are counted. Settings are written and read
 * through AppUtils.helper.
 */
package com.fenbevik.obvito;

import static com.fenbevik.obvito.SettingsTest.click;
import static com.fenbevik.obvito.StartScreen.current;
import static com.fenbevik.obvito.SettingsTest.idle;
import static com.fenbevik.obvito.SettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.view.ViewGroup;

import com.fenbevik.obvito.ui.main.MainActivity;
import com.fenbevik.obvito.ui.others.setting.PasscodeActivity;
import com.fenbevik.obvito.ui.others.setting.reminder.ReminderReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.dialogs.AppUtils;
import app.reminder.ReminderFragment;

/** The passcode lock (set, asked on start and on return, cleared) and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeReminderTest {

    /** Types four digits into the passcode boxes, one box after the other as the focus moves. */
    static void type(Activity passcode, String digits) {
        // The ids are in entry order and each box gets one character, so digits needs at least
        // four characters or substring throws; "1234" puts "1" in etPassCode1 through "4" in
        // etPassCode4.
        int[] boxes = {R.id.etPassCode1, R.id.etPassCode2, R.id.etPassCode3, R.id.etPassCode4};
        for (int i = 0; i < 4; i++) {
            ((TextView) passcode.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
        // Runs the posted main-looper work, so whatever follows the fourth digit has happened
        // before the caller asserts: the check, a finish, or the next activity's start.
        idle();
    }

    /** Every activity started since the last call. */
    static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so the loop stops at null with
        // the queue empty, and a later call returns only activities started after this one.
        while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /**
     * passcode_setting 1 turns the lock on and passcode holds the number to match; tests call this
     * after the first run, so it applies from the next start or return to the foreground.
     */
    static void setPasscode(Context context, int code) {
        AppUtils.helper.setSetting(context, "passcode_setting", 1);
        AppUtils.helper.setSetting(context, "passcode", code);
    }

    @Test
    public void passcodeSetFromTheSwitchIsAskedOnTheNextStart() {
        Activity main = openSettings();
        click(main, R.id.switchPasscode);
        // The switch starts the setup screen from main, and follow turns that intent into a
        // running activity whose boxes can be typed into.
        Activity setup = StartScreen.follow(shadowOf(main).getNextStartedActivity());
        // Entry and then confirmation of the same four digits is what finishes setup.
        type(setup, "1234");
        type(setup, "1234");
        assertTrue(setup.isFinishing());

        Activity lock = StartScreen.start();
        assertTrue(lock instanceof PasscodeActivity);
        // A wrong code must keep the lock open and make tvPassCodeError visible.
        type(lock, "1111");
        assertFalse(lock.isFinishing());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.tvPassCodeError).getVisibility());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        // Unlocking must start MainActivity, not only finish the lock.
        assertTrue(StartScreen.follow(shadowOf(lock).getNextStartedActivity()) instanceof MainActivity);
    }

    @Test
    public void aConfirmationThatDiffersSavesNothingAndStartsOver() {
        Activity main = openSettings();
        click(main, R.id.switchPasscode);
        Activity setup = StartScreen.follow(shadowOf(main).getNextStartedActivity());
        type(setup, "1234");
        // The confirmation 4321 differs from the 1234 entered first.
        type(setup, "4321");
        assertFalse(setup.isFinishing());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.tvPassCodeError).getVisibility());
        // passcode_setting is still 0, so the lock was not turned on.
        assertEquals(0, AppUtils.helper.getSetting(setup, "passcode_setting"));
    }

    @Test
    public void returningToTheForegroundAsksOnceForThePasscode() {
        StartScreen.start();
        StartScreen.awaitFirstRun();
        setPasscode(RuntimeEnvironment.getApplication(), 1234);
        // Drains the intents from startup, so the list read after the return holds only what the
        // return started.
        started();
        // Stop and then restart with resume is the path a user takes when leaving the app and
        // coming back.
        StartScreen.lastController.pause().stop();
        idle();
        StartScreen.lastController.restart().resume();
        idle();

        List<Intent> intents = started();
        // Exactly one start is allowed: the passcode screen in VERIFY_PASSCODE mode, read with -1
        // as default so a missing extra fails.
        assertEquals(1, intents.size());
        assertEquals(PasscodeActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals(PasscodeActivity.VERIFY_PASSCODE, intents.get(0).getIntExtra(PasscodeActivity.ARG_MODE, -1));
    }

    @Test
    public void leavingFromThePasscodeScreenAndUnlockingAsksNoSecondTime() {
        StartScreen.start();
        StartScreen.awaitFirstRun();
        org.robolectric.android.controller.ActivityController<? extends Activity> main = StartScreen.lastController;
        setPasscode(RuntimeEnvironment.getApplication(), 1234);
        main.pause().stop();
        main.restart().resume();
        idle();
        // The single intent from the return is used to build the lock screen below.
        Intent ask = started().get(0);
        // The user leaves again from the passcode screen, comes back and unlocks.
        org.robolectric.android.controller.ActivityController<PasscodeActivity> lock =
                org.robolectric.Robolectric.buildActivity(PasscodeActivity.class, ask).setup();
        // Main is stopped before the lock goes through its own stop and restart, so both are in
        // the background at once, as when the user leaves from the lock screen.
        main.pause().stop();
        lock.pause().stop();
        lock.restart().resume();
        type(lock.get(), "1234");
        // The lock is paused before main resumes, the order in which one activity gives way to
        // another.
        lock.pause();
        main.restart().resume();
        idle();

        assertTrue(lock.get().isFinishing());
        // No intent started while main comes back may be the passcode screen; a failure's message
        // shows the offending intent.
        for (Intent intent : started()) {
            assertFalse(intent.toString(), intent.getComponent().getClassName().equals(PasscodeActivity.class.getName()));
        }
    }

    @Test
    public void switchingThePasscodeOffClearsItAndTheAppOpensWithoutIt() {
        StartScreen.start();
        StartScreen.awaitFirstRun();
        setPasscode(RuntimeEnvironment.getApplication(), 1234);
        // With the passcode set, the next start lands on the lock, and only the right code lets
        // follow reach main.
        Activity lock = StartScreen.start();
        type(lock, "1234");
        Activity main = StartScreen.follow(shadowOf(lock).getNextStartedActivity());
        StartScreen.openOthersRow(main, R.id.settingsRow);
        click(main, R.id.switchPasscode);

        // After the switch is turned off, the first row from SettingsDao is expected to hold -1 in
        // getWeek.
        assertEquals(-1, new app.obvito.db.SettingsDao(main).getSettings().get(0).getWeek());
        // A fresh start then reaches MainActivity with no lock in between.
        assertTrue(StartScreen.start() instanceof MainActivity);
    }

    static void touch(View view) {
        // Down and up share one timestamp and the point (1,1) inside the view; the pair goes
        // through dispatchTouchEvent, so the view's touch listeners see it, which performClick
        // would skip.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static long next(int hour, int minute) {
        // Uses the default time zone, with seconds and milliseconds zeroed so the value matches an
        // alarm set on the minute.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow: at 08:00, next(7, 30) is tomorrow at 07:30
        // while next(21, 30) stays today; the strict comparison keeps the exact current time on
        // today.
        if (at.getTimeInMillis() < System.currentTimeMillis()) {
            at.add(Calendar.DATE, 1);
        }
        return at.getTimeInMillis();
    }

    @Test
    public void reminderSetForATimeSchedulesAnAlarmAtThatTime() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and exact alarms are allowed up front, so touching the switch opens the
        // time picker rather than asking first.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Activity main = openSettings();
        touch(main.findViewById(R.id.switchReminder));
        assertTrue(current(main) instanceof ReminderFragment);
        // The picker is taken as the first child of pickerContainer.
        TimePicker picker = (TimePicker) ((ViewGroup) main.findViewById(R.id.pickerContainer)).getChildAt(0);
        picker.setHour(7);
        picker.setMinute(30);
        click(main, R.id.saveButton);

        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        // Saving must schedule the next 07:30 and show the time as 07:30 in tvReminderTime.
        assertEquals(next(7, 30), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals("07:30", ((TextView) main.findViewById(R.id.tvReminderTime)).getText().toString());

        // Switching it off again cancels the alarm.
        touch(main.findViewById(R.id.switchReminder));
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void reminderAsksForTheNotificationPermissionAndOpensOnceGranted() {
        // POST_NOTIFICATIONS is not granted here, so the switch has to request it before anything
        // opens.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Activity main = openSettings();
        touch(main.findViewById(R.id.switchReminder));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request asks first for POST_NOTIFICATIONS, and the reminder screen stays closed
        // until an answer comes.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertFalse(current(main) instanceof ReminderFragment);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant is recorded first, then the answer is delivered by calling
        // onRequestPermissionsResult with the request's own code and permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(current(main) instanceof ReminderFragment);
    }

    @Test
    public void reminderBroadcastPostsTheNotificationThatOpensTheAppAndSchedulesTheNextDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartScreen.start();
        StartScreen.awaitFirstRun();
        AppUtils.helper.setSetting(app, "reminder_setting", 1);
        // The test expects the stored value 2130 to lead to an alarm at next(21, 30).
        AppUtils.helper.setSetting(app, "reminder_hour", 2130);
        // Drains startup intents, so the first intent read after sending the notification's intent
        // is the one it started.
        started();

        // An explicit broadcast to ReminderReceiver, as the alarm would deliver.
        app.sendBroadcast(new Intent(app, ReminderReceiver.class));
        idle();

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // One notification is posted and the alarm is set again for the next 21:30, which falls on
        // the next day once 21:30 has passed.
        assertEquals(1, posted.size());
        assertEquals(next(21, 30), shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
        // Sending the notification's PendingIntent must lead, through follow, to MainActivity.
        posted.get(0).contentIntent.send();
        idle();
        assertTrue(StartScreen.follow(started().get(0)) instanceof MainActivity);
    }
}
