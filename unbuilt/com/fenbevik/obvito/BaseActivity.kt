/*
 * Base for the app's activities: on creation it applies the saved language and registers as
 * listener of one passcode fragment. It lays that fragment over the screen only when stored
 * settings enable it, and removes it on unlock. It also builds adaptive banner ads sized to the
 * screen width and applies one of twenty themes from a saved index. The companion holds pause and
 * start types shared by every activity.
 */
package com.fenbevik.obvito

import android.Manifest
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.fenbevik.obvito.db.DBASettings
import com.fenbevik.obvito.db.DataSetting
import com.fenbevik.obvito.others.Commons

abstract class BaseActivity : AppCompatActivity(), InputPasswordFragment.OnFragmentInteractionListener {

    /**
     * One fragment instance, created in input mode along with the activity, is used by both
     * showPasswordScreen and hidePasswordScreen, so the remove acts on the same object that was
     * added.
     */
    private val passwordFragment =
        InputPasswordFragment.newInstance(InputPasswordFragment.MODE_INPUT)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkLanguage(this@BaseActivity)
        passwordFragment.setOnFragmentInteraction(this)
    }

    override fun onUnlockInteraction() {
        hidePasswordScreen()
    }

    override fun onPasswordCommit(result: Boolean, passcode: Int) {
        if (!result) return
        // Only a successful commit stores the flag and the code; a failed one returns early and
        // leaves the settings unchanged.
        Utils.saveSetting(this, "passcode_setting", 1)
        Utils.saveSetting(this, "passcode", passcode)
        (this as MainActivity).backScreen()
    }

    private fun enablePassword(): Boolean {
        val settingsDB = DBASettings(this)
        try {
            settingsDB.loadDataBase()
            // Only the first settings row is read; an empty result throws, lands in the catch and
            // ends in false.
            val setting = settingsDB.findAll()[0] as DataSetting
            return setting.passcodeSetting == 1
        } catch (e: Exception) {
            e.toString()
        } finally {
            settingsDB.closeDataBase()
        }
        return false
    }

    fun showPasswordScreen() {
        if (!enablePassword()) return
        // Replacing android.R.id.content puts the passcode fragment over the whole content area;
        // nothing is shown when the setting is off or cannot be read.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, passwordFragment, "TAG_SHOW_PASSCODE")
            .commit()
    }

    fun hidePasswordScreen() {
        supportFragmentManager.beginTransaction()
            .remove(passwordFragment)
            .commit()
    }

    fun getAdSize(): AdSize {
        val display = windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        // Converts pixels to dp, e.g. 1080 px at density 2.625 gives 411; with no window manager
        // the metrics stay zero, and the NaN from 0f/0f becomes 0.
        val adWidth = (widthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    fun initAdsViews(): AdView {
        val adRequest = AdRequest.Builder().build()
        // Load ads
        val adView = AdView(this)
        adView.adUnitId = getString(R.string.admob_unit_id)// set banner mới ở đây
        adView.adSize = getAdSize() // khởi tạo dấu kích thước ở đây
        // Unit id and size are set before loadAd; the view is returned without being attached, so
        // the caller has to place it in a layout.
        adView.loadAd(adRequest)

        return adView
    }

    companion object {
        const val TYPE_PAUSE_IN_MAIN = "TYPE_PAUSE_IN_MAIN"
        const val TYPE_PAUSE_IN_CALENDAR = "TYPE_PAUSE_IN_CALENDAR"
        const val TYPE_PAUSE_IN_COMMON_WEB = "TYPE_PAUSE_IN_COMMON_WEB"
        const val TYPE_PAUSE_WHEN_SHARE_APP = "TYPE_PAUSE_WHEN_SHARE_APP"

        const val TYPE_START = "TYPE_START"
        const val TYPE_START_DEFAULT = "TYPE_START_DEFAULT"
        const val TYPE_START_AFTER_SETTING = "TYPE_START_AFTER_SETTING"

        /**
         * Mutable companion state, so one value is shared by all activities; they start as
         * TYPE_PAUSE_IN_MAIN and TYPE_START_DEFAULT.
         */
        var mTypePauseApp: String = TYPE_PAUSE_IN_MAIN
        var mTypeStartApp: String = TYPE_START_DEFAULT
    }

    fun isPermissionGranted(array: Array<String>): Boolean {
        return Commons.isPermissionGranted(array, this)
    }

    val LIST_PERMISSION_EXTERNAL = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * setTheme affects only views inflated afterwards, so this belongs before setContentView; e.g.
     * 10 gives StoryBlack, and an unset or unknown value falls back to the same theme as 0.
     */
    fun setColorThemeStyle() {
        when (Utils.loadSetting(this, "theme_setting")) {
            0 -> setTheme(R.style.ThemeSimpleorange)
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
    }

}
