/*
 * Hosts the main screen: a bottom navigation bar that swaps four tab fragments into one container,
 * above a banner ad area. onCreate runs startup in a fixed order: fold tracking, the consent
 * request, database and migration work, a holiday refresh when the stored date is over 90 days
 * old, the remove-ads controller, the chosen theme and bar colors, the first tab picked from the
 * launch intent, then ad SDK setup. onResume rechecks the daily reminder and its permissions, and
 * onRequestPermissionsResult completes that path. PreferenceStore holds the remove-ads state, the
 * fold flag and the last consent form time.
 */
package com.fenbevik.obvito.ui.main

import android.app.Dialog
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.WindowInfoTracker
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.canScheduleExactAlarms
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.isDarkTheme
import com.fenbevik.obvito.arch.extensions.openAlarmSettings
import com.fenbevik.obvito.arch.extensions.openAppSettings
import com.fenbevik.obvito.arch.extensions.shouldShowAds
import com.fenbevik.obvito.arch.extensions.showConfirmDialog
import com.fenbevik.obvito.ui.input.InputFragment
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import privacy.PrivacyOptions
import privacy.PrivacyOptionsConfig
import common.RemoveAdsController
import billing.RemovedAdsState
import databinding.ActivityMainBinding
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment2
import app.ui.more.OtherFragment
import app.report.ReportFragment
import app.settings.SettingsFragment
import app.reminder.ReminderFragment
import app.obvito.db.BaseDao
import app.obvito.db.DatabaseHelper
import app.obvito.db.DatabaseHelper2
import app.obvito.db.Transaction
import app.dialogs.AppUtils
import app.dialogs.applyDialogSize
import app.dialogs.refreshDialogSize
import app.dialogs.ReviewPrompt
import preferences.AppPreferences
import preferences.PreferenceStore
import common.AppLifecycleTracker
import app.dialogs.HolidayLoader
import app.dialogs.DataMigrator
import calendar.CalendarFragment
import calculator.CalculatorFragment

/**
 * Also receives remove-ads state changes from RemoveAdsController, because onCreate passes this
 * activity to it as the listener.
 */
class MainActivity : BaseActivity(), RemoveAdsController.Listener {
    companion object {
        /**
         * Kept in the companion, so it outlives a single activity instance within the process;
         * only applyStatusBar writes it here.
         */
        private var savedStatusBarColor: Int? = null
    }

    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    private var analytics: FirebaseAnalytics? = null
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private var adsController: BaseDao? = null
    /**
     * Stays null when the stored state is already CHECKED_PURCHASED, so every
     * removeAdsController?. call then does nothing.
     */
    private var removeAdsController: RemoveAdsController? = null
    /**
     * Input type handed to InputFragment whenever the input tab is selected; set from the widget
     * extra in selectInitialTab or by setTargetIndex.
     */
    private var targetIndex = 0
    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null
    private var dialog: Dialog? = null
    private var updateHelper: ReviewPrompt? = null
    /**
     * Zero until the first onStop, which lets onStart skip the ad refresh check on the first
     * start.
     */
    private var lastStopTime = 0L

    /**
     * Each tab replaces whatever is in fragment_container and does not add to the back stack. The
     * tags matter, because onRemovedAdsStateChanged looks the other tab up by "others".
     */
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_input ->  {
                    // commitAllowingStateLoss lets a tab switch go through even after the state
                    // has been saved, where plain commit() would throw; the switch is then simply
                    // not saved.
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, InputFragment.newInstance(targetIndex), "input")
                        .commitAllowingStateLoss()
                    true
                }
                R.id.navigation_calendar -> {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, CalendarFragment.newInstance(), "calendar")
                        .commitAllowingStateLoss()
                    true
                }
                R.id.navigation_report -> {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, ReportFragment.newInstance(), "report")
                        .commitAllowingStateLoss()
                    true
                }
                R.id.navigation_others -> {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, OtherFragment.newInstance(), "others")
                        .commitAllowingStateLoss()
                    true
                }
                else -> {
                    // Returning false leaves the unknown item unselected.
                    false
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Started before anything else, so the fold flag is collected as soon as the activity
        // reaches STARTED.
        observeFoldDevice()
        requestConsentInfo()
        // Runs before BaseDao is made, so the helper state is cleared before this activity opens
        // its own database access.
        DatabaseHelper2.clearInstance()
        adsController = BaseDao(this@MainActivity).apply {
            reloadWritable()
        }

        // Migration runs off the main thread and is not tied to this activity's lifecycle.
        GlobalScope.launch {
            DataMigrator.migrateInBackground(this@MainActivity)
        }

        // Fetch holiday list
        val date = Date(
            AppPreferences(applicationContext).getLong("holiday_json_date", 0L)
        )
        // The default of 0 for holiday_json_date makes a first run always count as stale. Example:
        // a date stored 100 days ago is below now minus 90 days (90 × 86,400,000 ms), so a refresh
        // starts when a network is available.
        val nowDate = Date()
        val nowDateStr = nowDate.time
        val compare = nowDateStr - 90 * 24 * 3600L * 1000L
        if (date.time < compare) {
            // With no network the refresh is skipped and tried again on the next onCreate.
            if (isNetworkConnected()) {
                GlobalScope.launch {
                    HolidayLoader.updateHolidaysBlocking(this@MainActivity)
                }
            }
        }

        // Runs before the theme block, so its showScreen(3) call happens during onCreate whatever
        // theme is chosen.
        setupRemoveAdsController()
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        val themeSetting = AppUtils.getSetting(this, "theme_setting") as? Int
        // A missing setting or any value not listed here, including null from a failed Int cast,
        // falls back to AppTheme0.
        when(themeSetting) {
            1 -> setTheme(R.style.AppTheme1)
            3 -> setTheme(R.style.AppTheme3)
            5 -> setTheme(R.style.AppTheme5)
            6 -> setTheme(R.style.AppTheme6)
            7 -> setTheme(R.style.AppTheme7)
            8 -> setTheme(R.style.AppTheme8)
            9 -> setTheme(R.style.AppTheme9)
            11 -> setTheme(R.style.AppTheme11)
            12 -> setTheme(R.style.AppTheme12)
            13 -> setTheme(R.style.AppTheme13)
            14 -> setTheme(R.style.AppTheme14)
            15 -> setTheme(R.style.AppTheme15)
            16 -> setTheme(R.style.AppTheme16)
            17 -> setTheme(R.style.AppTheme17)
            18 -> setTheme(R.style.AppTheme18)
            19 -> setTheme(R.style.AppTheme19)
            2 -> setTheme(R.style.AppTheme2)
            4 -> setTheme(R.style.AppTheme4)
            10 -> setTheme(R.style.AppTheme10)
            else -> setTheme(R.style.AppTheme0)
        }
        // Receives the raw setting, which may be null.
        AppUtils.setDarkMode(isDarkTheme(themeSetting))
        // The window was made before the theme was set: it takes the theme's background here.
        window.setBackgroundDrawable(ColorDrawable(getThemeColor(android.R.attr.windowBackground)))
        binding.bottomNavigation.setOnNavigationItemSelectedListener(navigationListener)

        // Change background color
        val value = TypedValue()
        // The single TypedValue is reused for several attributes, so each read of value.data gets
        // whatever was resolved last.
        theme.resolveAttribute(R.attr.bottomNavigationBackgroundColor, value, true)
        binding.bottomNavigation.setBackgroundColor(value.data)

        // Change text color
        theme.resolveAttribute(R.attr.appStatusBarColor, value, true)
        // The non-pressed and pressed states get the same color below, so tab label color does not
        // change on press.
        val textColorStates = arrayOf(
            intArrayOf(-android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_pressed)
        )
        // Read now, before value is overwritten by bottomNavigationItemColor below.
        val selectedTabColor = value.data

        applyStatusBar(selectedTabColor)

        theme.resolveAttribute(R.attr.bottomNavigationItemColor, value, true)
        // Both entries are the same item color, matching the two states above.
        val textColors = intArrayOf(value.data, value.data)
        binding.bottomNavigation.itemTextColor = ColorStateList(textColorStates, textColors)

        // Change icon color
        val iconColorStates = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )

        val iconColorListArray = IntArray(2)
        iconColorListArray[0] = getThemeColor(R.attr.bottomNavigationInactiveColor)
        // value still holds bottomNavigationItemColor here, so a checked icon takes the label
        // color and an unchecked one takes the inactive color.
        iconColorListArray[1] = value.data
        binding.bottomNavigation.itemIconTintList = ColorStateList(iconColorStates, iconColorListArray)
        binding.adContainer.setBackgroundColor(getThemeColor(R.attr.adBackgroundColor))
        // Needs the listener attached above, because setting selectedItemId triggers it to place
        // the first fragment.
        selectInitialTab()

        analytics = FirebaseAnalytics.getInstance(this@MainActivity)
        configureMolocoPrivacy()
        MobileAds.initialize(this)
        MobileAds.setAppMuted(true)
        // When no ads should show, the ad SDKs above are still initialized but the banner
        // container is hidden.
        setupAds(shouldShowAds())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released before the database is closed; both are null-safe because either may never have
        // been created.
        removeAdsController?.release()
        adsController?.closeDb()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        updateHelper = ReviewPrompt(this)
        // The review prompt is always created, so applyLanguage can resize its dialog, but it is
        // only offered when the launch was not a theme or language change.
        if (!intent.getBooleanExtra("EXTRAS_CHANGE_THEME_AND_LANGUAGE", false)) {
            updateHelper?.maybeShowReview()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Sent by checkReminderSetting; the first granted result opens ReminderFragment on the
            // back stack, and an empty or all-denied result does nothing.
            ALARM_REMINDER_PERMISSION_CODE -> {
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        replaceFragment(ReminderFragment())
                        return
                    }
                }
            }
            // Any single denial cancels the reminder and turns its setting off. Only when every
            // result is granted is the reminder scheduled from the stored HHMM value.
            DENIED_ALARM_REMINDER_PERMISSION_CODE -> {
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        AppUtils.cancelReminder(this)
                        AppUtils.setSetting(this, "reminder_setting", 0)
                        return
                    }
                }
                val selectedHour = AppUtils.getSetting(this, "reminder_hour").toString().toInt()
                scheduleReminder(selectedHour)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLifecycleTracker.track(this)
        // Runs on every resume, so the reminder permission checks repeat each time the user comes
        // back from the settings screens.
        checkReminderSetting()
    }

    override fun onRemovedAdsStateChanged(state: RemovedAdsState) {
        // The state is persisted first, so getRemovedAdsState already returns the new value when
        // OtherFragment refreshes.
        PreferenceStore(this).put("KEY_REMOVED_ADS_STATE", state.value)
        (supportFragmentManager.findFragmentByTag(
            "others"
        ) as? OtherFragment)?.updateBannerVisibility()
        (supportFragmentManager.findFragmentByTag(
            "others"
        ) as? OtherFragment)?.updateAdState(state.value)
    }

    override fun onStart() {
        super.onStart()
        if (lastStopTime != 0L) {
            val elapsed = System.currentTimeMillis() - lastStopTime
            // Refreshes the banner only after at least 3,600,000 ms, one hour, in the background;
            // shorter stops keep the current banner.
            if (elapsed >= 3600000L) {
                refreshAdsIfVisible()
            }
        }
    }

    override fun onStop() {
        // Recorded before super.onStop so that onStart can measure the time spent stopped.
        lastStopTime = System.currentTimeMillis()
        super.onStop()
    }

    fun refreshFragment() {
        // Goes back one entry on the back stack; tab switches add none, so this undoes the last
        // replaceFragment call made with addToStack.
        supportFragmentManager.popBackStack()
    }

    override fun showRestoreError() {
        showConfirmDialog(
            getString(R.string.dialog_error_title),
            getString(R.string.restore_error_message)
        )
    }

    override fun handleBackPress() {
        // Let the calculator screen handle back press first
        val calFragment = supportFragmentManager.findFragmentByTag("CALCULATOR_TAG") as? CalculatorFragment
        // While the calculator fragment is attached, back only drops its input focus and never
        // reaches the base back handling.
        if (calFragment != null) {
            calFragment.setInputFocus(false)
        } else {
            super.handleBackPress()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun applyLanguage() {
        super.applyLanguage()

        // After a language switch, every attached BaseFragment2 redraws its layout and open
        // dialogs are resized below.
        val children = supportFragmentManager.fragments
        for (fragment in children) {
            (fragment as? BaseFragment2)?.refreshLayout()
        }

        if (dialog != null && dialog?.isShowing == true) {
            dialog?.let {
                it.applyDialogSize()
            }
        }

        // The review dialog is resized whatever its visibility, whereas the other dialog only
        // while it is showing.
        if (updateHelper != null) {
            updateHelper?.dialog?.let {
                it.refreshDialogSize()
            }
        }
    }

    fun setTargetIndex(index: Int) {
        this.targetIndex = index
    }

    fun refreshAdsIfVisible() {
        if (shouldShowAds()) {
            val adView = createBannerAd()
            // A fresh banner replaces the old one; nothing happens when ads should not show,
            // leaving the container as it is.
            binding.adContainer.removeAllViews()
            binding.adContainer.addView(adView)
        }
    }

    /**
     * Takes a raw View visibility constant, while setNavigationVisible maps a boolean to VISIBLE
     * or GONE.
     */
    fun setNavigationVisibility(navigationVisibility: Int) {
        binding.bottomNavigation.visibility = navigationVisibility
    }

    fun setNavigationVisible(isVisible: Boolean) {
        binding.bottomNavigation.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun getNavigationVisibility(): Int {
        return binding.bottomNavigation.visibility
    }

    fun setAdVisibility(visibility: Int) {
        binding.adContainer.visibility = visibility
    }

    override fun showPurchaseError() {
        showConfirmDialog(
            getString(R.string.dialog_error_title),
            getString(R.string.purchase_error_message)
        )
    }

    fun getRemovedAdsState(): Int {
        // Falls back to NOT_CHECK when no state has been stored yet.
        return PreferenceStore(this).get("KEY_REMOVED_ADS_STATE", RemovedAdsState.NOT_CHECK.value)
    }

    fun openPurchaseScreen() {
        // Does nothing when the controller was not created because the purchase was already
        // recorded.
        removeAdsController?.showScreen(1)
    }

    fun openMembershipDialog() {
        removeAdsController?.showScreen(2)
    }

    fun replaceFragment(newFragment: Fragment, addToStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()
        // With the default true, back returns to the previous fragment; unlike the tab switches,
        // this uses commit().
        if (addToStack) {
            transaction.addToBackStack(null)
        }
        transaction.replace(R.id.fragment_container, newFragment).commit()
    }

    private fun checkReminderSetting() {
        val isWithBanner = AppUtils.getSetting(this, "reminder_setting")
        val selectedHour = AppUtils.getSetting(this, "reminder_hour")
        // Proceeds only when the reminder is on (1) and an hour has been picked (anything other
        // than -1).
        if (isWithBanner.toString().toIntOrNull() == 1 && selectedHour.toString().toInt() != -1) {
            val hourOfDay = selectedHour.toString().toInt()
            // The exact-alarm check comes first; without it the user is sent to the alarm settings
            // or the reminder is turned off, and notification permission is not looked at.
            if (!canScheduleExactAlarms()) {
                showConfirmDialog(
                    title = null,
                    message = getString(R.string.exact_alarm_permission_message),
                    isShowNegativeButton = true,
                    callback = { openAlarmSettings() },
                    callBackCancel = { disableReminder() }
                )
            } else {
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
                // schedule directly.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (hasPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"))) {
                        scheduleReminder(hourOfDay)
                    } else {
                        // When a rationale is due, the user is sent to app settings instead of
                        // seeing the system prompt again, and cancelling turns the reminder off.
                        val isNeedRequestPermission = shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")
                        if (isNeedRequestPermission) {
                            showConfirmDialog(
                                title = null,
                                message = getString(R.string.notification_permission_message),
                                isShowNegativeButton = true,
                                callback = { openAppSettings() },
                                callBackCancel = { disableReminder() }
                            )
                        } else {
                            // The result comes back in onRequestPermissionsResult under this code.
                            ActivityCompat.requestPermissions(this, arrayOf("android.permission.POST_NOTIFICATIONS"), ALARM_REMINDER_PERMISSION_CODE)
                        }
                    }
                } else {
                    scheduleReminder(hourOfDay)
                }
            }
        }
    }

    private fun scheduleReminder(first: Int) {
        // The stored value packs hour and minute as HHMM. Example: 1830 gives hour 18 and minute
        // 30; 705 gives 7:05.
        val hour = first / 100
        val minute = first % 100
        AppUtils.scheduleReminder(this, hour, minute)
    }

    private fun disableReminder() {
        AppUtils.cancelReminder(this)
        AppUtils.setSetting(this, "reminder_setting", 0)
    }

    private fun selectInitialTab() {
        // Checked first, so the settings extra wins over any action on the same intent.
        val shouldOpenSettings = intent.getBooleanExtra("EXTRA_OPEN_SETTING", false)
        if (shouldOpenSettings) {
            binding.bottomNavigation.selectedItemId = R.id.navigation_others
            // The others tab is selected first and SettingsFragment is then placed on the back
            // stack above it, so back leaves settings for that tab.
            replaceFragment(SettingsFragment())
        } else if (intent.action == "ACTION_LAUNCH_APP_OPEN_CALENDAR") {
            binding.bottomNavigation.selectedItemId = R.id.navigation_calendar
        } else {
            // A widget's input tap names the input type (0 expense, 1 income); other starts get 0.
            targetIndex = intent.getIntExtra("WIDGET_INPUT_TYPE_EXTRAS", 0)
            binding.bottomNavigation.selectedItemId = R.id.navigation_input
            // These actions run after the input tab is selected, so the edit screen or purchase
            // screen opens above it.
            when (intent.action) {
                // A tapped row of the report widget opens that entry for editing, as the calendar does.
                "ACTION_EDIT_DATA" -> DatabaseHelper(this).search(Transaction(id = intent.getLongExtra("EXTRA_ID_DATA", 0L)))
                    .firstOrNull()?.let { replaceFragment(InputFragment.newInstance(it.type, it, 1)) }
                "ACTION_LAUNCH_APP_OPEN_PREMIUM" -> openPurchaseScreen()
            }
        }
    }

    private fun setupAds(shouldShowAds: Boolean) {
        if (shouldShowAds) {
            // Privacy options and Amazon setup run only on the ads path, before the first banner
            // is created.
            showPrivacyOptions()
            configureAmazonAds()
            val adView = createBannerAd()
            binding.adContainer.removeAllViews()
            binding.adContainer.addView(adView)
        } else {
            setAdVisibility(View.GONE)
        }
    }

    private fun configureAmazonAds() {
        val applicationKey = "YOUR_AMAZON_APP_KEY"
        AdRegistration.getInstance(applicationKey, this)
        // Registers AdMob as the mediation network and adds two banner slots, 320×50 and 728×90,
        // in one slot group.
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.ADMOB))
        AdRegistration.useGeoLocation(true)
        AdRegistration.enableLogging(false)
        AdRegistration.enableTesting(false)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        val slotGroup = AdRegistration.SlotGroup("group1")
        slotGroup.addSlot(DTBAdSize(320, 50, "YOUR_AMAZON_SLOT_UUID_320x50"))
        slotGroup.addSlot(DTBAdSize(728, 90, "YOUR_AMAZON_SLOT_UUID_728x90"))
        AdRegistration.addSlotGroup(slotGroup)
    }

    private fun configureMolocoPrivacy() {
        // Configure Moloco Privacy Settings based on your app's requirements
        MolocoPrivacy.setPrivacy(MolocoPrivacy.PrivacySettings(true, false, false))
    }

    private fun showPrivacyOptions() {
        val options =
            PrivacyOptionsConfig(getString(R.string.privacy_options_key)).apply {
                // Shown without a close button.
                hasCloseButton = false
            }
        PrivacyOptions.show(this, options)
    }

    private fun observeFoldDevice() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Collection stops when the activity leaves STARTED and restarts on the next start, so
            // the flag follows the current window layout.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                WindowInfoTracker.getOrCreate(this@MainActivity)
                    .windowLayoutInfo(this@MainActivity)
                    .collect { state ->
                        val devices = state.displayFeatures
                        // Any reported display feature counts as a fold device; an empty list
                        // writes false.
                        PreferenceStore.of(this@MainActivity).put("KEY_IS_FOLD_DEVICE", devices.isNotEmpty())
                    }
            }
        }
    }

    private fun setupRemoveAdsController() {
        if (PreferenceStore(this).get("KEY_REMOVED_ADS_STATE", RemovedAdsState.NOT_CHECK.value) !=
            RemovedAdsState.CHECKED_PURCHASED.value
        ) {
            removeAdsController = RemoveAdsController(this, this)
        }
        // showScreen(3) is the call made at startup; when the purchase is already recorded the
        // controller is null and nothing runs.
        removeAdsController?.showScreen(3)
    }

    private fun isNetworkConnected(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE)
        return if (connectivityManager is ConnectivityManager) {
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            // Returns false when the service is not a ConnectivityManager or there is no active
            // network.
            networkInfo?.isConnected ?: false
        } else {
            false
        }
    }

    // Minimum interval between consent form displays: one year
    private fun getConsentIntervalMillis(): Long {
        return 31536000000L
    }

    private fun requestConsentInfo() {
        // Set tag for under age of consent. Here, it's set to false to indicate the user is not under the age of consent.
        val builder =
            ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
        // The result arrives asynchronously: success goes to onConsentInfoUpdated, failure to
        // onConsentUpdateError, which takes no action.
        val params = builder.build()

        // Initialize the UMP consent information instance
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // Request consent info update
        consentInformation?.requestConsentInfoUpdate(
            this,
            params,
            { onConsentInfoUpdated(this) },
            { error ->
                onConsentUpdateError(error)
            },
        )
    }

    private fun loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { form ->
                onConsentFormLoaded(this, form)
            },
            { error ->
                onConsentFormError(error)
            },
        )
    }

    private fun applyStatusBar(color: Int) {
        val decorView = this.window.decorView
        val value = TypedValue()
        theme.resolveAttribute(R.attr.systemUiVisibilityFlags, value, true)
        decorView.systemUiVisibility = value.data
        window.statusBarColor = color
        // Read back from the window rather than taken from the argument, so it stores the color
        // the window actually holds.
        savedStatusBarColor = window.statusBarColor
    }

    private fun onConsentInfoUpdated(activity: MainActivity) {
        // Consent info updated successfully, load the form if it's available.
        if (activity.consentInformation?.isConsentFormAvailable == true) {
            // Only a form that is available gets loaded; otherwise the consent chain ends here.
            activity.loadConsentForm()
        }
    }

    private fun onConsentUpdateError(error: FormError) {
        // Error updating consent info
    }

    private fun onConsentFormLoaded(
        activity: MainActivity,
        form: ConsentForm,
    ) {
        // Consent form loaded successfully, store it in the activity
        activity.consentForm = form

        // Retrieve the last UMP display time from preferences
        val umpTime =
            PreferenceStore
                .of(activity)
                .getLong("KEY_TIME_SHOW_UMP", 0)

        // Get the current time
        val timeInMillis =
            Calendar
                .getInstance()
                .timeInMillis

        // Check if the consent interval has passed since the last UMP display or if the consent status is required
        if (activity.consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED ||
            abs(timeInMillis.minus(umpTime)) >= activity.getConsentIntervalMillis()
        ) {
            // Show the consent form if the condition is met
            activity.consentForm?.show(activity) {
                // The show time captured before display is stored, not the time of dismissal.
                onConsentFormDismissed(activity, timeInMillis, it)
            }
        }
    }

    private fun onConsentFormDismissed(
        activity: MainActivity,
        timeInMillis: Long,
        error: FormError?,
    ) {
        // Consent form dismissed, update the last UMP display time in preferences
        PreferenceStore
            .of(activity)
            .put("KEY_TIME_SHOW_UMP", timeInMillis)
    }

    private fun onConsentFormError(error: FormError?) {
        // Error loading consent form
    }
}

/**
 * Two request codes let onRequestPermissionsResult tell the reminder permission paths apart.
 */
private const val ALARM_REMINDER_PERMISSION_CODE = 123
private const val DENIED_ALARM_REMINDER_PERMISSION_CODE = 124
