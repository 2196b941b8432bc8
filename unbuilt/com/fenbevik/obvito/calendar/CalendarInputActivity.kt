/*
 * Hosts one input fragment in a content container, chosen from the launching intent: an existing
 * daily record for screen name "InputData", otherwise a date. Fragments are swapped in through
 * replaceFragment and leave through popBackStackOrFinish. Back first hides an attached calculator
 * fragment, and refreshes reach every Refreshable fragment. A bottom ad container is filled or
 * hidden at start; callers may change its margin and visibility.
 */
package com.fenbevik.obvito.calendar

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdView
import com.fenbevik.obvito.BaseActivity
import com.fenbevik.obvito.R
import rc.AppUtils
import rc.CalculatorFragment
import rc.Refreshable
import tc.CalendarInputBinding
import uc.DailyRecordEntity
import vc.InputFragment
import java.util.Date

class CalendarInputActivity : BaseActivity() {
    private val binding  by lazy { CalendarInputBinding.inflate(layoutInflater) }
    companion object
    private var screenName: String?  = null
    private var dailyData: DailyRecordEntity?  = null
    private var selectedDate: Date?  = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // A missing screen name becomes an empty string, which takes the date branch below.
        screenName = intent.getStringExtra("EXTRA_TO_SCREEN_NAME") ?: ""
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        setupWindow()
        window.decorView.systemUiVisibility = AppUtils.getThemeColor(this, R.attr.color_text_StatusBar)
        window.statusBarColor = AppUtils.getThemeColor(this, R.attr.colorStatusBar)
        if (screenName == "InputData") {
            // Each cast throws if its extra is absent, so callers must send EXTRA_DATA for
            // "InputData" and EXTRA_DATE otherwise.
            dailyData = intent.getSerializableExtra("EXTRA_DATA") as DailyRecordEntity
        } else {
            selectedDate = intent.getSerializableExtra("EXTRA_DATE") as Date
        }
        // With both values null no fragment is added and the container stays empty.
        val fragment = when {
            screenName == "InputData" && dailyData != null -> InputFragment.createForRecord(dailyData!!.date, dailyData!!, 2)
            selectedDate != null -> InputFragment.createForDate(selectedDate!!)
            else -> null
        }
        fragment?.let {
            supportFragmentManager.beginTransaction()
                .add(binding.contentContainer.id, it).commit()
        }
        updateAdVisibility(AppUtils.isAdEnabled(this))
    }

    /**
     * With addToBackStack false there is no back entry, so popBackStackOrFinish then finishes
     * rather than restoring the earlier fragment.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        supportFragmentManager.beginTransaction()
            .apply {
                if (addToBackStack) addToBackStack(null)
                replace(binding.contentContainer.id, fragment)
            }
            .commit()
    }

    override fun handleBackPress() {
        // Inside with, this is the tagged calculator fragment; while it is attached, back only
        // hides it.
        with(supportFragmentManager.findFragmentByTag("CALCULATOR_TAG") as? CalculatorFragment) {
            if (this != null) setCalculatorVisible(false) else super.handleBackPress()
        }
    }

    override fun refreshFragmentsAndDialog() {
        super.refreshFragmentsAndDialog()
        supportFragmentManager.fragments.forEach { fragment ->
            (fragment as? Refreshable)?.let { it.refresh() }
        }
    }

    fun popBackStackOrFinish() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    private fun updateAdVisibility(show: Boolean) {
        if (show) {
            val adView: AdView = createAdView()
            // Clearing first keeps exactly one ad view in the container.
            binding.adContainer.removeAllViews()
            binding.adContainer.addView(adView)
        } else {
            setAdVisibility(View.GONE)
        }
    }

    fun updateAdMargin(hasNetwork: Boolean) {
        // The bottom margin is the dp60 dimension with a network and 0 without; reassigning
        // layoutParams applies it.
        val shift = if (hasNetwork) resources.getDimension(R.dimen.dp60).toInt() else 0
        (binding.adContainer.layoutParams as ConstraintLayout.LayoutParams)
            .apply { setMargins(0, 0, 0, shift) }
            .also { binding.adContainer.layoutParams = it }
    }

    fun setAdVisibility(visibility: Int) {
        binding.adContainer.visibility = visibility
    }
}
