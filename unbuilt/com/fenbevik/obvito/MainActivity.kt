/*
 * Hosts the app's home screen: a bottom navigation bar whose four tabs swap fragments into the
 * content container, plus a banner ad area below. onCreate runs a fixed startup sequence: consent
 * request, library setup, background startup and holiday loading, purchase checking, theme and
 * color application, initial tab selection, then ad SDK setup. onResume reschedules the daily
 * reminder alarm once the needed alarm and notification permissions are in place. The remove-ads
 * purchase state is shared through PreferenceStore under KEY_REMOVED_ADS_STATE. The purchase
 * callbacks write that key, and setupPurchaseManager and getRemovedAdsState read it.
 */
package com.fenbevik.obvito

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import ja.ConsentForm
import ja.ConsentInformation
import ja.ConsentRequestParameters
import ja.UserMessagingPlatform
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rc.AppPreferences
import rc.AppUtils
import rc.CalculatorFragment
import rc.DialogHelper
import rc.HolidayLoader
import rc.HolidayStore
import rc.PermissionDialogHelper
import rc.PreferenceStore
import rc.PurchaseManager
import rc.Refreshable
import rc.RemovedAdsState
import rc.SessionTracker
import rc.StartupTasks
import tc.MainBinding
import uc.Initializer
import uc.LifecycleHelper
import sc.CalendarFragment
import vc.InputFragment
import xc.OthersFragment
import xc.ReminderFragment
import xc.SettingsFragment
import ad.ReportFragment
import z4.FiveAd
import z4.FiveAdConfig

/**
 * ホーム画面。
 */
class MainActivity : BaseActivity(), PurchaseManager.Listener {

    /**
     * Inflated on first access, which is the setContentView call in onCreate, so every later use
     * of binding sees the same view tree.
     */
    private val binding by lazy { MainBinding.inflate(layoutInflater) }

    // ライフサイクルヘルパー
    private var lifecycleHelper: LifecycleHelper? = null

    // 支払い処理
    private var purchaseManager: PurchaseManager? = null

    // 入力画面に渡すインデックス
    private var currentNavigationIndex = 0

    // Firebase
    private var analytics: FirebaseAnalytics? = null

    companion object {
        /**
         * Kept in the companion, so it holds the last color applied by any instance of this
         * activity rather than per instance.
         */
        private var statusBarColor: Int? = null
    }

    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null

    private var permissionDialog: Dialog? = null

    // 画面遷移用リスナー
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            // Each selection builds a new InputFragment with the index last passed to
            // setCurrentNavigationIndex, so other screens can choose what the input tab opens
            // with.
            R.id.navigation_input -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content, InputFragment.newInstance(currentNavigationIndex), "input")
                    .commitAllowingStateLoss()
            }

            R.id.navigation_calendar -> {
                // Tabs use commitAllowingStateLoss and no back stack, so switching tabs replaces
                // the content outright and never throws after the state has been saved.
                supportFragmentManager.beginTransaction().replace(R.id.content, CalendarFragment.newInstance(), "calendar").commitAllowingStateLoss()
            }

            R.id.navigation_report -> {
                supportFragmentManager.beginTransaction().replace(R.id.content, ReportFragment.newInstance(), "report").commitAllowingStateLoss()
            }

            R.id.navigation_others -> {
                supportFragmentManager.beginTransaction().replace(R.id.content, OthersFragment.newInstance(), "others").commitAllowingStateLoss()
            }

            else -> return@OnNavigationItemSelectedListener false
        }
        // Returning true lets the bar mark the item as selected; unknown ids return false above
        // and leave the selection unchanged.
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // UMPのSDK初期化
        requestConsentInfo()

        // 各種ライブラリ初期化
        Initializer.initialize()

        // ライフサイクルヘルパー初期化
        lifecycleHelper = LifecycleHelper(this).apply { start() }

        // スタートアップタスク実行
        GlobalScope.launch { StartupTasks.load(this@MainActivity) }

        // 祝日データを取得
        val lastFetchedTime = HolidayStore(applicationContext).getLong("holiday_json_date", 0L)
        // A missing key defaults to 0, the epoch, so the first launch with a network always
        // fetches holidays.
        val intendTime = Date(lastFetchedTime)
        val now = Date()

        // 最後の取得から３か月以内は取得処理をスルーする
        if (intendTime.time < now.time - TimeUnit.DAYS.toMillis(90) && isNetworkConnected()) {
            // Runs only when the last fetch is more than 90 days old and a network is up; without
            // a connection the check simply repeats on the next launch.
            GlobalScope.launch { HolidayLoader.load(this@MainActivity) }
        }

        setupPurchaseManager()

        // ステータスバーの背景描画設定
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        // テーマの適用
        val themeSetting = AppPreferences.get(this, "theme_setting") as? Int
        // The theme must be set before the resolveAttribute calls below, because they read colors
        // from whichever style is chosen here. Any value not in 1 to 19, including a missing
        // preference, falls back to the orange style.
        when (themeSetting) {
            1 -> setTheme(R.style.ThemeSkyBlue)
            2 -> setTheme(R.style.ThemeShineRed)
            3 -> setTheme(R.style.ThemeGardenGreen)
            4 -> setTheme(R.style.ThemeSmartPeak)
            5 -> setTheme(R.style.ThemeSolidBlue)
            6 -> setTheme(R.style.ThemeOrangeSunset)
            7 -> setTheme(R.style.ThemeCarrot)
            8 -> setTheme(R.style.ThemeSummerBlue)
            9 -> setTheme(R.style.ThemePeachRose)
            10 -> setTheme(R.style.ThemeStoryBlack)
            11 -> setTheme(R.style.ThemeLongNight)
            12 -> setTheme(R.style.ThemeMonotoneBlack)
            13 -> setTheme(R.style.ThemeForestGreen)
            14 -> setTheme(R.style.ThemeFreshMint)
            15 -> setTheme(R.style.ThemeDreamyPink)
            16 -> setTheme(R.style.ThemeSoftlyPink)
            17 -> setTheme(R.style.ThemeMochaAndMilk)
            18 -> setTheme(R.style.ThemeBlueWind)
            19 -> setTheme(R.style.ThemeSimpleGray)
            else -> setTheme(R.style.ThemeSimpleorange)
        }

        // テーマ設定を反映
        val themeMode = AppUtils.resolveTheme(this, themeSetting)
        AppPreferences.setThemeMode(themeMode)

        // ナビゲーションバーリスナーの登録
        binding.bottomNavigation.setOnNavigationItemSelectedListener(navigationListener)

        // 各コントロールの色を変更
        val backgroundColor = TypedValue()
        this@MainActivity.theme.resolveAttribute(R.attr.colorTitleBackground, backgroundColor, true)
        binding.bottomNavigation.setBackgroundColor(backgroundColor.data)

        val statusBarBackGroundColor = TypedValue()
        this@MainActivity.theme.resolveAttribute(R.attr.colorStatusBar, statusBarBackGroundColor, true)
        var states: Array<IntArray>

        // ColorStateList takes the first state set that matches. Here a non-pressed item matches
        // the first entry and a pressed one the second, and both map to the same primary color, so
        // text color never changes with press state.
        val lightIconTheme = intArrayOf(
            -android.R.attr.state_pressed,
        )
        val darkIconTheme = intArrayOf(
            android.R.attr.state_pressed,
        )

        // ステータスバーの色を設定
        applyStatusBarColor(statusBarBackGroundColor.data)

        //　ナビゲーションテキストの色を更新
        val foregroundColor = TypedValue()
        this@MainActivity.theme.resolveAttribute(R.attr.colorPrimary, foregroundColor, true)
        val selectedItemColors = intArrayOf(foregroundColor.data, foregroundColor.data)
        states = arrayOf(lightIconTheme, darkIconTheme)

        val colorStates = ColorStateList(states, selectedItemColors)
        binding.bottomNavigation.itemTextColor = colorStates

        // ナビゲーションアイコンの色を更新
        val selectedIconTheme = intArrayOf(
            -android.R.attr.state_checked,
        )
        val unselectIconTheme = intArrayOf(
            android.R.attr.state_checked,
        )
        val selectedColor = AppUtils.getThemeColor(this@MainActivity, R.attr.colorIconNavigationSelected)
        val iconColors = intArrayOf(selectedColor, foregroundColor.data)
        // With this order an unchecked item matches first and gets colorIconNavigationSelected,
        // while a checked item gets colorPrimary.
        states = arrayOf(selectedIconTheme, unselectIconTheme)
        val iconColorStates = ColorStateList(states, iconColors)
        binding.bottomNavigation.itemIconTintList = iconColorStates

        // 背景に色を設定する
        binding.adContainer.setBackgroundColor(AppUtils.getThemeColor(this, R.attr.colorBack))

        // 初期化のタブ選択
        selectInitialTab()

        // Firebase Analyticsインスタンスを取得
        analytics = FirebaseAnalytics.getInstance(this)

        // Moloco Privacy の設定
        initMolocoPrivacy()

        // Google Mobile Ads（AdMob）のSDK初期化
        MobileAds.initialize(this)
        // Mutes audio for ads loaded through the Mobile Ads SDK.
        MobileAds.setAppMuted(true)

        // バナー広告の表示・非表示設定
        setupBannerAd(AppUtils.shouldShowAds(this))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // テーマと言語の変更フラグ
        val extrasNewTheme = intent.getBooleanExtra("EXTRAS_CHANGE_THEME_AND_LANGUAGE", false)
        // The permission dialog is skipped when the activity was started with the theme and
        // language change flag. The dialog is kept so refreshFragmentsAndDialog can dismiss it
        // later.
        if (!extrasNewTheme) {
            val dialogHelper = PermissionDialogHelper(this)
            dialogHelper.show { permissionDialog = it }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        // Both are safe calls: purchaseManager is never created once the purchase is confirmed.
        purchaseManager?.release()
        lifecycleHelper?.stop()
    }

    override fun onResume() {
        super.onResume()

        SessionTracker.onAppResumed(this)

        // リマインド通知設定
        val reminderSetting = AppPreferences.get(this, "reminder_setting")
        val hourAny = AppPreferences.get(this, "reminder_hour")

        //　リマインダー設定
        when (reminderSetting.toString().toIntOrNull()) {
            1 -> {
                // An hour of -1 means no time is stored, so nothing is scheduled even though the
                // reminder is on.
                if (hourAny.toString().toInt() != -1) {
                    val reminderHour = hourAny.toString().toInt()
                    if (!AppUtils.canScheduleExactAlarms(this)) {
                        // Without exact-alarm permission the user can open the alarm settings or
                        // decline; declining turns the reminder off.
                        AppUtils.showConfirmDialog(this, null, getString(R.string.dialog_message_request_permission_alarm_reminder), true, {
                            AppUtils.openAlarmSettings(this)
                        }, {
                            resetReminderSetting()
                        })
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                            if (hasPermissions(permissions)) {
                                scheduleReminderAt(reminderHour)
                            } else {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                                    AppUtils.showConfirmDialog(this, null, getString(R.string.notification_permission_alert), true, {
                                        AppUtils.openNotificationSettings(this)
                                    }, {
                                        resetReminderSetting()
                                    })
                                } else {
                                    // Request code 124 is handled in onRequestPermissionsResult,
                                    // which schedules the alarm or resets the setting based on the
                                    // answer.
                                    ActivityCompat.requestPermissions(this, permissions, 124)
                                }
                            }
                        } else {
                            // 33 未満は通知権限の確認が不要
                            scheduleReminderAt(reminderHour)
                        }
                    }
                }
            }
        }
    }

    // リマインダーのアラームを解除し、設定をOFFにする
    private fun resetReminderSetting() {
        // The alarm is canceled before the setting is cleared, so no pending alarm stays behind a
        // reminder shown as off.
        AppPreferences.cancelAlarm(this)
        AppPreferences.put(this, "reminder_setting", 0)
    }

    private fun scheduleReminderAt(reminderHour: Int) {
        // The stored value packs hours and minutes as HHMM. For example, 2130 gives hour 21 and
        // minute 30, and 705 gives hour 7 and minute 5.
        val hour = reminderHour / 100
        val min = reminderHour % 100
        AppPreferences.scheduleAlarm(this, hour, min)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            123 -> {
                // Any single grant is enough here to open the reminder screen, which is pushed
                // onto the back stack.
                if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                    replaceFragment(ReminderFragment())
                }
            }

            124 -> {
                // Every requested permission must be granted before the alarm is scheduled; an
                // empty or partial result turns the reminder off.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    // リマインダーの通知をセットする。
                    scheduleReminderAt(AppPreferences.get(this@MainActivity, "reminder_hour").toString().toInt())
                } else {
                    resetReminderSetting()
                }
            }
        }
    }

    override fun handleBackPress() {
        // 電卓が表示されていれば閉じ、そうでなければ通常の戻る処理
        val fragment = supportFragmentManager.findFragmentByTag("CALCULATOR_TAG")
        // The calculator is found by its tag. If it is showing, back closes its keypad instead of
        // leaving the screen.
        if (fragment is CalculatorFragment) {
            fragment.dismissKeypad(false)
        } else {
            super.handleBackPress()
        }
    }

    override fun onRestorePurchaseSuccess() {
        AppUtils.showNoticeDialog(
            this@MainActivity,
            getString(R.string.NoticeTitle),
            getString(R.string.restoreIAPDone)
        )
    }

    override fun onRestorePurchaseFailure() {
        AppUtils.showNoticeDialog(
            this@MainActivity,
            getString(R.string.NoticeTitle),
            getString(R.string.restoreIAPFail)
        )
    }

    /**
     * The state is saved first so that OthersFragment reads the new value when it refreshes. The
     * fragment is found by the "others" tag given by the navigation listener, so nothing happens
     * when another tab is showing.
     */
    override fun onRemovedAdsStateChanged(state: RemovedAdsState) {
        val store = PreferenceStore(this)

        // 広告購入状態を永続化
        store.putInt("KEY_REMOVED_ADS_STATE", state.code)

        // UI の状態も反映
        supportFragmentManager
            .findFragmentByTag("others")
            ?.let { it as? OthersFragment }
            ?.let { it.refreshAds() }

        supportFragmentManager
            .findFragmentByTag("others")
            ?.let { it as? OthersFragment }
            ?.setAdsState(state.code)
    }

    private fun setupPurchaseManager() {
        val store = PreferenceStore(this)

        // 購入済みなら PurchaseManager 不要。それ以外だけ生成。
        if (store.getInt("KEY_REMOVED_ADS_STATE", RemovedAdsState.NOT_CHECK.code) != RemovedAdsState.CHECKED_PURCHASED.code) {
            purchaseManager = PurchaseManager(this, this)
        }

        // 起動時チェック（生成される場合だけ）
        purchaseManager?.start(3)
    }

    // Moloco Privacy の設定
    private fun initMolocoPrivacy() {
        val privacySettings = MolocoPrivacy.PrivacySettings(true, false, true)
        MolocoPrivacy.setPrivacy(privacySettings)
    }

    // UMP 同意フォームの再表示間隔（一年）
    private fun oneYearInMillis(): Long = TimeUnit.DAYS.toMillis(365)

    /**
     * Registers two banner sizes, 320x50 and 728x90, under one slot group, with AdMob as the
     * mediating network.
     */
    private fun initAdRegistration() {
        AdRegistration.getInstance("", this)

        val dTBAdNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.ADMOB)
        AdRegistration.setAdNetworkInfo(dTBAdNetworkInfo)

        AdRegistration.useGeoLocation(true)
        AdRegistration.enableLogging(false)
        AdRegistration.enableTesting(false)

        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)

        val slotGroup = AdRegistration.SlotGroup("group1")
        val slot0 = DTBAdSize(320, 50, "")
        slotGroup.addSlot(slot0)
        val slot1 = DTBAdSize(728, 90, "")
        slotGroup.addSlot(slot1)
        AdRegistration.addSlotGroup(slotGroup)
    }

    private fun setupBannerAd(shouldShowAd: Boolean) {
        // The ad SDKs are set up only on this path. When ads are off the container is hidden and
        // no SDK is initialized.
        if (shouldShowAd) {
            initFiveAdsSdk()
            initAdRegistration()
            val adView = createBannerView()
            binding.adContainer.removeAllViews()
            binding.adContainer.addView(adView)
        } else {
            setBannerVisibility(View.GONE)
        }
    }

    private fun initFiveAdsSdk() {
        val config = FiveAdConfig(getString(R.string.app_id_five_ads_sdk))
        config.c = false
        FiveAd.initialize(this, config)
    }

    private fun selectInitialTab() {
        // Setting selectedItemId fires the navigation listener, which puts OthersFragment in
        // place. SettingsFragment then goes on top with a back-stack entry, so back returns to the
        // others tab.
        if (intent.getBooleanExtra("EXTRA_OPEN_SETTING", false)) {
            binding.bottomNavigation.selectedItemId = R.id.navigation_others
            replaceFragment(SettingsFragment())
        } else {
            binding.bottomNavigation.selectedItemId = R.id.navigation_input
        }
    }

    // 広告の再表示
    fun reloadBannerAd() {
        // Only rebuilds the banner view and does not initialize the ad SDKs again. When ads should
        // not show, the container is left as it is.
        if (AppUtils.shouldShowAds(this)) {
            val adView = createBannerView()
            binding.adContainer.removeAllViews()
            binding.adContainer.addView(adView)
        }
    }

    private fun isNetworkConnected(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Returns false if the connectivity service is missing or there is no active network.
        val networkInfo = connectivityManager?.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    private fun requestConsentInfo() {
        // UMPのリクエストパラメータ
        val debugBuilder = ConsentRequestParameters.Builder()
        debugBuilder.setTagForUnderAgeOfConsent(false)

        val params = debugBuilder.build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // A form is loaded only when the update succeeds and reports one available; a failed
        // update leaves consent as it was.
        consentInformation?.requestConsentInfoUpdate(this, params, {
            if (consentInformation?.isConsentFormAvailable == true) {
                requestConsentForm()
            }
        }, {
            // 失敗時も何もせず
        })
    }

    private fun requestConsentForm() {
        UserMessagingPlatform.loadConsentForm(this, {
            consentForm = it
            val store = PreferenceStore.of(this)
            // A missing time defaults to 0, so the form is shown on the first load.
            val showTime = store.getLong("KEY_TIME_SHOW_UMP", 0)
            val now = Calendar.getInstance().timeInMillis

            // 同意が必要な場合、または前回のUMP表示から一年以上経過した場合
            if (consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED || (abs(now - showTime) >= oneYearInMillis())) {
                // The time saved is the one captured when the form loaded, and it is written only
                // after the form is dismissed.
                consentForm?.show(this) { _ ->
                    PreferenceStore.of(this).putLong("KEY_TIME_SHOW_UMP", now)
                }
            }
        }, {
            // 失敗時は何もしない
        })
    }

    private fun applyStatusBarColor(color: Int) {
        // ステータスバーの文字色をテーマから設定
        val decor = window.decorView
        val textColor = TypedValue()
        theme.resolveAttribute(R.attr.color_text_StatusBar, textColor, true)
        // The flags for the status bar icon and text style come from a theme attribute, so each
        // theme picks light or dark status bar content.
        decor.systemUiVisibility = textColor.data

        // ステータスバーの背景色を設定
        window.statusBarColor = color
        // The color is read back from the window and kept in the shared companion field.
        statusBarColor = window.statusBarColor
    }

    fun setCurrentNavigationIndex(index: Int) {
        this.currentNavigationIndex = index
    }

    fun setNavigationVisibility(visibility: Int) {
        binding.bottomNavigation.visibility = visibility
    }

    /**
     * Returns one of the View visibility constants, as set by setNavigationVisibility or
     * setNavigationVisible.
     */
    fun getNavigationVisibility(): Int = binding.bottomNavigation.visibility

    fun setNavigationVisible(visible: Boolean) {
        binding.bottomNavigation.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBannerVisibility(visibility: Int) {
        binding.adContainer.visibility = visibility
    }

    /**
     * Reads the value written by onRemovedAdsStateChanged, defaulting to NOT_CHECK when none is
     * stored.
     */
    fun getRemovedAdsState(): Int = PreferenceStore(this).getInt("KEY_REMOVED_ADS_STATE", RemovedAdsState.NOT_CHECK.code)

    fun startPurchaseQuery() {
        purchaseManager?.start(1)
    }

    fun startPurchaseRestore() {
        purchaseManager?.start(2)
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()
        // Unlike tab switches, screens opened here go onto the back stack by default and use
        // commit, which throws if called after the state is saved.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.replace(R.id.content, fragment).commit()
    }

    // ===== 共通ユーティリティ =====
    fun refreshCurrentFragment() {
        supportFragmentManager.c1()
    }

    override fun refreshFragmentsAndDialog() {
        super.refreshFragmentsAndDialog()
        // Every fragment that implements Refreshable is refreshed, not only the one showing.
        supportFragmentManager.fragments.forEach { (it as? Refreshable)?.refresh() }

        // DialogHelperを経由
        permissionDialog?.let {
            // The permission dialog is closed only if it is still on screen.
            if (it.isShowing) DialogHelper.dismiss(it)
        }
    }
}
