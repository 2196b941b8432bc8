/*
 * Routes the app launch to either the passcode screen or the main screen, then closes itself.
 * onCreate builds a BaseDao and calls reloadWritable on it before calling openNextScreen.
 * openNextScreen reads the passcode setting and starts exactly one activity.
 */
package com.fenbevik.obvito.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import app.obvito.db.BaseDao;
import app.ui.base.BaseActivity;

import com.fenbevik.obvito.arch.extensions.ExtensionKtKt;
import com.fenbevik.obvito.ui.main.MainActivity;
import com.fenbevik.obvito.ui.others.setting.PasscodeActivity;

import app.dialogs.AppUtils;

public final class SplashActivity extends BaseActivity {

    private BaseDao splashHelper;

    private final void openNextScreen() {
        Object passcodeSetting = AppUtils.helper.getSetting(this, "passcode_setting");
        // Only an Integer equal to 1 asks for the passcode; a missing value, a non-integer or any
        // other number goes straight to MainActivity.
        if (passcodeSetting instanceof Integer && 1 == ((Number) passcodeSetting).intValue()) {
            Intent intent = new Intent(this, PasscodeActivity.class);
            intent.putExtra("ARG_MODE", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplication(), MainActivity.class);
            // A widget tap's action and extras go on to MainActivity, which acts on them.
            ExtensionKtKt.copyWidgetIntentExtras(intent, getIntent());
            startActivity(intent);
        }

        // Runs on both branches, so the splash activity leaves the back stack once it has handed
        // off.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashHelper = new BaseDao(this);
        splashHelper.reloadWritable();
        openNextScreen();
    }
}
