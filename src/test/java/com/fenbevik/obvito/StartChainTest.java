/*
 * Checks where the launcher intent's chain of activities ends, using StartScreen.start, which
 * follows each started activity to the last. With no passcode the chain ends on MainActivity, with
 * four bottom-navigation items and the input tab selected. Once passcode_setting is 1, a second
 * start ends on PasscodeActivity instead.
 */
package com.fenbevik.obvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import com.fenbevik.obvito.ui.main.MainActivity;
import com.fenbevik.obvito.ui.others.setting.PasscodeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialogs.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void launcherEndsOnMainWithItsBottomNavigation() {
        Activity activity = StartScreen.start();
        assertTrue(activity instanceof MainActivity);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        Menu menu = navigation.getMenu();
        assertEquals(4, menu.size());
        assertEquals(R.id.navigation_input, navigation.getSelectedItemId());
    }

    @Test
    public void launcherAsksForThePasscodeWhenOneIsSet() {
        Activity first = StartScreen.start();
        // The first run writes its settings row off the main thread, so this waits for that write
        // before the passcode setting is changed.
        StartScreen.awaitFirstRun();
        AppUtils.helper.setSetting(first, "passcode_setting", 1);
        Activity activity = StartScreen.start();
        assertTrue(activity instanceof PasscodeActivity);
    }
}
