/*
 * Hosts an InputFragment in a single container, picking edit mode for a Transaction passed in the
 * intent or new entry for a passed Date, depending on the screen-name extra. Fragments call back
 * into it: showFragment swaps the container content onto the back stack, popBackOrFinish unwinds
 * that stack or closes the activity, and the ad helpers resize or hide the banner container. Back
 * presses go first to a calculator fragment tagged "CALCULATOR_TAG" when one is attached.
 */
package com.fenbevik.obvito.ui.input

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.obvito.db.Transaction
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment2
import app.ui.binding.ActivityCalendarInputBinding
import calculator.CalculatorFragment
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.shouldShowAds
import java.util.Date
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.dimen as DimenRes

class CalendarInputActivity : BaseActivity() {
    private val binding by lazy { ActivityCalendarInputBinding.inflate(layoutInflater) }
    private var screenName = ""
    private var dailyData: Transaction? = null
    private var selectedDate: Date? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(binding.root)

        // A missing extra becomes "", which takes the date branch below.
        screenName = intent.getStringExtra("EXTRA_TO_SCREEN_NAME") ?: ""
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        applyTheme()
        window.decorView.systemUiVisibility = this.getThemeColor(AttrRes.systemUiVisibility)
        window.statusBarColor =this.getThemeColor(AttrRes.statusBarColor)

        // Only the exact string "InputData" selects edit mode; in that case EXTRA_DATA must hold a
        // Transaction, otherwise EXTRA_DATE must hold a Date, because both casts are non-null
        // casts.
        val isInputData = screenName == "InputData"
        if (isInputData) {
            dailyData = intent.getSerializableExtra("EXTRA_DATA") as Transaction
        } else {
            selectedDate = intent.getSerializableExtra("EXTRA_DATE") as Date
        }

        val fragment = when {
            // Edit mode reuses the transaction's own type and passes typeMode 2, which
            // InputFragment treats as editing.
            isInputData && dailyData != null -> InputFragment.newInstance(dailyData!!.type, dailyData!!, 2)
            !isInputData && selectedDate != null -> InputFragment.createWithDate(selectedDate!!)
            else -> null
        }

        fragment?.let {
            // Added without a back-stack entry, so this fragment is the stack's base and
            // popBackOrFinish finishes the activity once only it remains.
            supportFragmentManager.beginTransaction().add(binding.fragmentContainer.id, it).commit()
        }

        updateAdVisibility(this.shouldShowAds())
    }

    private fun updateAdVisibility(shouldShow: Boolean) {
        if (shouldShow) {
            // The container is cleared before adding so that repeated calls leave exactly one
            // banner view.
            val adView = createBannerAd()
            binding.adContainer.removeAllViews()
            binding.adContainer.addView(adView)
        } else {
            setAdVisibility(View.GONE)
        }
    }

    override fun handleBackPress() {
        // While a calculator fragment with this tag is attached, back only clears its input focus;
        // default back handling runs only when none is found.
        val calcFragment = supportFragmentManager.findFragmentByTag("CALCULATOR_TAG") as? CalculatorFragment
        if (calcFragment != null) {
            calcFragment.setInputFocus(false)
        } else {
            super.handleBackPress()
        }
    }

    override fun applyLanguage() {
        super.applyLanguage()
        // Only direct fragments are reached here; InputFragment forwards the call on to its own
        // children.
        supportFragmentManager.fragments.forEach {
            (it as? BaseFragment2)?.applyLanguage()
        }
    }

    fun setAdBottomMargin(show: Boolean) {
        val bottomMargin = if (show) {
            resources.getDimension(DimenRes.ad_bottom_margin).toInt()
        } else {
            0
        }
        // Requires the ad container's parent to be a ConstraintLayout, since the cast is
        // unchecked.
        val layoutParams = binding.adContainer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, bottomMargin)
        binding.adContainer.layoutParams = layoutParams
    }
    fun setAdVisibility(visibility: Int){
        binding.adContainer.visibility = visibility
    }

    fun showFragment(fragment: Fragment, addBackStack: Boolean = true) {
        val transaction = supportFragmentManager
            .beginTransaction()
            .apply {
                // With the default true, popBackOrFinish later returns to the replaced fragment;
                // passing false leaves no way back to it.
                if (addBackStack) addToBackStack(null)
                replace(binding.fragmentContainer.id, fragment)
            }
        transaction.commit()
    }

    fun popBackOrFinish() {
        val backStackCount = supportFragmentManager.backStackEntryCount
        // A count of 0 means only the fragment added in onCreate is showing, so leaving closes the
        // screen.
        if (backStackCount == 0) {
            finish()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    companion object
}
