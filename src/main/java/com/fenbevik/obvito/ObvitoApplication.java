/*
 * On process start, seeds default settings on first launch, applies the stored analytics choice to
 * ad personalization, then registers a process-wide lifecycle observer. onCreate runs
 * setupPreferences first. That method calls setDefaultPreferences only while IS_FIRST_OPEN_APP
 * reads true, and setDefaultPreferences stores false under that key, so later launches skip the
 * seeding.
 */
package com.fenbevik.obvito;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import observers.AppLifecycleObserver;

import model.AppLanguage;

import app.dialogs.AnalyticsConsent;
import app.dialogs.LocaleUtils;
import app.dialogs.NumberKeyboardMapper;

import preferences.PreferenceStore;

public final class ObvitoApplication extends Application {

    private final void setupPreferences() {
        PreferenceStore preferences = PreferenceStore.Companion.getInstance(this);

        if (preferences.getBoolean("IS_FIRST_OPEN_APP", true)) {
            setDefaultPreferences(preferences);
        }

        // Read after the seeding step, so on first launch this sees the true value just stored; a
        // missing key also yields true.
        boolean isPersonalizedAd = preferences.getBoolean("KEY_SHARE_ANALYTICS", true);
        new AnalyticsConsent(this).setPersonalizedAds(isPersonalizedAd);
    }

    private final void setDefaultPreferences(PreferenceStore preferenceStore) {
        preferenceStore.put("IS_FIRST_OPEN_APP", false);
        preferenceStore.put("KEY_SHOW_DIALOG_ANALYTICS", false);
        // Setup default language
        int index = LocaleUtils.Companion.findRegionIndex(LocaleUtils.Companion.getSystemLocale());
        // The same index selects the AppLanguage constant for the default currency, so it must
        // fall within AppLanguage.values(), or the lookup below throws
        // ArrayIndexOutOfBoundsException.
        preferenceStore.put("KEY_LANGUAGE_SETTING", index);
        // Setup default currency
        preferenceStore.put("KEY_SETTING_INDEX_CURRENCY",
                        NumberKeyboardMapper.Companion.getCurrencySettingIndex(AppLanguage.values()[index]));
        preferenceStore.put("KEY_SHARE_ANALYTICS", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupPreferences();
        // register app lifecycle observer
        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);
    }
}
