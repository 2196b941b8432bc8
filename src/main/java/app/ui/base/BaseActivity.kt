/*
 * Supplies shared behaviour for the app's activities. The stored language is applied to the base
 * context before creation, and the theme is chosen from a stored index. Back presses go through a
 * callback registered in onCreate into the overridable handleBackPress. onCreate records the
 * orientation and pixel size that onConfigurationChanged compares to decide whether to reapply the
 * language. Any saved-state restore closes the task, sometimes relaunching MainActivity, and
 * createBannerAd builds an adaptive AdMob banner that carries APS extras.
 */
package app.ui.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.fenbevik.obvito.arch.extensions.applyAppLocale
import com.fenbevik.obvito.ui.main.MainActivity
import app.R
import app.dialogs.AppUtils
import app.dialogs.CategoryHelper
import model.AppLanguage
import preferences.PreferenceStore
import java.util.Locale

/**
 * Base [AppCompatActivity] providing shared configuration handling, locale management,
 * back-press delegation, storage-permission gating, and AdMob banner creation.
 */
abstract class BaseActivity : AppCompatActivity() {

    /*----- Instance-Bound Variables -----*/

    private var lastOrientation = 0
    /**
     * Orientation, width and height in pixels as last seen. onCreate sets them first, and
     * onConfigurationChanged refreshes them only when it finds a difference.
     */
    private var lastWidth = 0
    private var lastHeight = 0

    /**
     * Enabled from construction and registered in onCreate, so each back press reaches
     * handleBackPress unless a callback registered later takes it first.
     */
    private val backPressCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBackPress()
        }

    /**
     * Read and write external-storage permissions, exposed read-only through permissionStorage.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    val permissionStorage: Array<String>
        get() = storagePermissions

    /**
     * The callback is disabled so that the dispatcher's onBackPressed falls through to the next
     * enabled callback or the activity's default handling instead of re-entering this method. It
     * is then re-enabled for the next press. Subclasses that override this replace the
     * fall-through.
     */
    open fun handleBackPress() {
        backPressCallback.isEnabled = false
        onBackPressedDispatcher.onBackPressed()
        backPressCallback.isEnabled = true
    }

    /**
     * Sets only the JVM default Locale and leaves resources untouched. A missing preference gives
     * index 0, the first AppLanguage entry, whereas attachBaseContext treats a missing value as -1
     * and keeps the system locale. The stored index must lie within AppLanguage.entries, or the
     * lookup throws.
     */
    open fun applyLanguage() {
        val ps = PreferenceStore.from(this)
        val languageIndex = ps.getInt(PREFKEY_LANGUAGE_SETTING, 0)
        val language = AppLanguage.entries[languageIndex]
        Locale.setDefault(Locale(language.languageCode, language.countryCode))
    }

    /**
     * Applies the given theme index, by default the one stored under the "theme_setting" preference.
     */
    fun applyTheme(themeSetting: Any? = AppUtils.helper.getSetting(this, "theme_setting")) {
        // setTheme only affects views inflated afterwards, so this has to run before the content
        // view is set.
        setTheme(themeStyle(themeSetting))
    }

    /** Shown by the host after a failed restore of the remove-ads purchase. */
    open fun showRestoreError() {}

    /** Shown by the host after a failed remove-ads purchase. */
    open fun showPurchaseError() {}

    /** Called when a loading step of the screen has finished. */
    open fun onLoadingFinished() {}

    /*----- Overridden Functions -----*/

    override fun attachBaseContext(newBase: Context) {
        // apply the stored language to the base context
        val store = PreferenceStore.from(newBase)
        // -1 marks that no language was chosen. The base context is then passed through unchanged
        // and the system locale applies.
        val languageIndex = store.getInt(PREFKEY_LANGUAGE_SETTING, DEFAULT_LANGUAGE_INDEX)
        if (languageIndex != DEFAULT_LANGUAGE_INDEX) {
            val language = AppLanguage.entries[languageIndex]
            val locale = Locale(language.languageCode, language.countryCode)
            Locale.setDefault(locale)

            // A blank Configuration overlays only the locale and layout direction onto newBase's
            // configuration, so right-to-left languages also mirror the layout.
            val config = Configuration().apply {
                setLocale(locale)
                setLayoutDirection(locale)
            }

            super.attachBaseContext(newBase.createConfigurationContext(config))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        this.applyAppLocale()

        // Only changes in size or orientation reapply the language. For example, rotating a
        // 1080x2400 portrait screen to 2400x1080 landscape passes, while a change that leaves size
        // and orientation as they were does not.
        if (resources.displayMetrics.heightPixels != lastHeight ||
            resources.displayMetrics.widthPixels != lastWidth ||
            lastOrientation != newConfig.orientation
        ) {
            lastOrientation = newConfig.orientation
            lastHeight = resources.displayMetrics.heightPixels
            lastWidth = resources.displayMetrics.widthPixels
            applyLanguage()
        }
    } //onConfigurationChanged

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressCallback)

        // Baseline so that the first configuration change compares against the values at creation.
        lastOrientation = resources.configuration.orientation
        lastHeight = resources.displayMetrics.heightPixels
        lastWidth = resources.displayMetrics.widthPixels
    }

    /**
     * Restoring saved state never rebuilds this screen. Unless passcode_setting equals the Int 1,
     * MainActivity is started; a null or any other value counts as different. In every case
     * finishAffinity then closes this activity and those below it in the task.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val passcodeSetting =
            AppUtils.helper.getSetting(application, "passcode_setting")
        if (passcodeSetting != 1) {
            val intent = Intent(application, MainActivity::class.java)
            startActivity(intent)
        }
        finishAffinity()
    }

    /*----- Utility Functions -----*/

    /**
     * Creates a standard adaptive [AdView] pre-configured with the app's ad unit ID and
     * Amazon APS mediation extras.
     */
    fun createBannerAd(): AdView {
        // APS bid extras for slot group AD_SLOT_GROUP, attached under the APS custom-event adapter
        // class so AdMob mediation can hand them to that adapter.
        val extras = DTBAdUtil.createAdMobBannerRequestBundle(AD_SLOT_GROUP)
        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(APSAdMobCustomEvent::class.java, extras)
            .build()

        return AdView(this).apply {
            adUnitId = getString(R.string.app_admob_id)
            // Keeps the ad's child views from taking focus away from the surrounding layout.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            // Size and unit ID are both set before loadAd, which needs them to request an ad.
            adSize = computeAdSize()
            loadAd(adRequest)
        }
    }

    fun hasPermissions(perms: Array<String>): Boolean =
        CategoryHelper.hasAllPermissions(perms, this)

    /**
     * Computes an adaptive anchored-banner [AdSize] based on the current window width.
     * Used internally by [createBannerAd].
     */
    private fun computeAdSize(): AdSize {
        val metrics = resources.displayMetrics
        // From API 30 the current window bounds are used, which reflect split-screen or freeform
        // sizes. Older versions use the display-metrics width.
        val widthPx = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds.width()
        } else {
            metrics.widthPixels
        }
        // Example: a window 1080 px wide at density 2.75 gives 392.7, truncated to 392 dp.
        val adWidthDp = (widthPx / metrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp)
    }

    companion object {
        /**
         * The style of the theme with the given index. Any value outside 0..19, including an
         * absent preference, falls back to GreenTheme.
         */
        fun themeStyle(themeSetting: Any?): Int = when (themeSetting) {
            // Matching uses equality with Int constants, so a Long 3 or the String "3" falls
            // through to GreenTheme.
            0 -> R.style.GreenTheme
            1 -> R.style.LimeTheme
            2 -> R.style.BrownTheme
            3 -> R.style.DeepPurpleTheme
            4 -> R.style.MagentaTheme
            5 -> R.style.OrangeTheme
            6 -> R.style.CyanTheme
            7 -> R.style.AmberTheme
            8 -> R.style.PinkTheme
            9 -> R.style.BlueTheme
            10 -> R.style.NavyTheme
            11 -> R.style.IndigoTheme
            12 -> R.style.LightBlueTheme
            13 -> R.style.DarkGreenTheme
            14 -> R.style.LightGreenTheme
            15 -> R.style.TealTheme
            16 -> R.style.OliveTheme
            17 -> R.style.MintTheme
            18 -> R.style.ForestTheme
            19 -> R.style.CosmicIndigo
            else -> R.style.GreenTheme
        }

        /**
         * Slot group passed to DTBAdUtil when building the banner extras.
         */
        private const val AD_SLOT_GROUP = "group1"
        private const val PREFKEY_LANGUAGE_SETTING = "KEY_LANGUAGE_SETTING"
        private const val DEFAULT_LANGUAGE_INDEX = -1
    }
}
