/*
 * Shows a menu screen of rows, each of which opens another screen inside the host activity, starts
 * a separate activity, or opens an external store or web page through AppUtils. The view binding
 * exists only between onCreateView and onDestroyView, and every helper reads it through that
 * window. onViewCreated fills labels, tints images and applies the ad-purchase state reported by
 * the host. Click listeners are attached in onResume and removed in onPause, so rows respond only
 * while the screen is resumed. The navigation helpers are private extension functions at the
 * bottom, called only from setClickListeners.
 */
package app.ui.more

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import billing.RemovedAdsState
import app.report.ReportFragment
import app.overview.MonthlyChartFragment
import app.settings.SettingsFragment
import app.ui.base.BaseFragment2
import app.ui.binding.OtherBinding
import app.dialogs.AppUtils
import app.ui.theme.ThemePickerFragment
import ui.settings.AboutFragment
import ui.summary.BalanceFragment
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.getBackgroundColor
import com.fenbevik.obvito.arch.extensions.shouldShowAds
import com.fenbevik.obvito.arch.extensions.setTextEnabledState
import com.fenbevik.obvito.arch.extensions.tintImagesByTag
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.ui.others.backup.BackUpRestoreActivity
import com.fenbevik.obvito.ui.others.backup.BackupFragment

class OtherFragment : BaseFragment2() {
    /**
     * Non-null only from onCreateView until onDestroyView; the `!!` reads throw outside that
     * window, which is why the public update methods check for null first.
     */
    private var binding: OtherBinding? = null

    companion object {
        fun newInstance(): Fragment = OtherFragment()
    }

    /**
     * Undoes setClickListeners row by row, so taps that arrive while paused do nothing; onResume
     * attaches the listeners again.
     */
    private fun clearClickListeners() {
        binding!!.monthlyRow.setOnClickListener(null)
        binding!!.reportRow.setOnClickListener(null)
        binding!!.reportTypeTwoRow.setOnClickListener(null)
        binding!!.settingsRow.setOnClickListener(null)
        binding!!.categoriesRow.setOnClickListener(null)
        binding!!.balanceRow.setOnClickListener(null)
        binding!!.themeRow.setOnClickListener(null)
        binding!!.purchaseRow.setOnClickListener(null)
        binding!!.restoreRow.setOnClickListener(null)
        binding!!.backupRow.setOnClickListener(null)
        binding!!.backupRestoreRow.setOnClickListener(null)
        binding!!.helpRow.setOnClickListener(null)
        binding!!.simpleCalendarRow.setOnClickListener(null)
        binding!!.smartDietRow.setOnClickListener(null)
        binding!!.memoRow.setOnClickListener(null)
        binding!!.shoppingRow.setOnClickListener(null)
        binding!!.qrRow.setOnClickListener(null)
        binding!!.simpleTodoRow.setOnClickListener(null)
        binding!!.multiTodoRow.setOnClickListener(null)
        binding!!.diaryRow.setOnClickListener(null)
    }

    /**
     * Each row maps to exactly one helper below; the rows that pass `it` give the helper the
     * clicked view so it can take a context from it.
     */
    private fun OtherFragment.setClickListeners() {
        binding!!.settingsRow.setOnClickListener { openSettingsFromMain() }
        binding!!.categoriesRow.setOnClickListener { openCategoriesFromMain() }
        binding!!.monthlyRow.setOnClickListener { openScreenZero() }
        binding!!.reportRow.setOnClickListener { openScreenOne() }
        binding!!.balanceRow.setOnClickListener { openScreenTwo() }
        binding!!.reportTypeTwoRow.setOnClickListener { openScreenThree() }
        binding!!.themeRow.setOnClickListener { openThemeChooser(it) }
        binding!!.purchaseRow.setOnClickListener { openPurchaseScreen() }
        binding!!.restoreRow.setOnClickListener { openRestoreScreen() }
        binding!!.backupRow.setOnClickListener { openBackupSettings() }
        binding!!.backupRestoreRow.setOnClickListener{ openBackUpRestore(it)}
        binding!!.helpRow.setOnClickListener{ openHelpFaq(it) }
        binding!!.simpleCalendarRow.setOnClickListener { openSimpleCalendarApp() }
        binding!!.smartDietRow.setOnClickListener { openSmartDietApp() }
        binding!!.memoRow.setOnClickListener { openMemoApp() }
        binding!!.shoppingRow.setOnClickListener { openShoppingListApp() }
        binding!!.qrRow.setOnClickListener { openQrApp() }
        binding!!.simpleTodoRow.setOnClickListener { openSimpleTodoApp() }
        binding!!.multiTodoRow.setOnClickListener { openMultiTodoApp() }
        binding!!.diaryRow.setOnClickListener { openDiaryApp() }
    }

    /**
     * Each label is its own string resource followed by a shared suffix resource. The theme row
     * shows the display name for the stored "theme_setting" value. This needs an inflated binding,
     * so it runs from onViewCreated.
     */
    private fun updateLabels() {
        binding!!.label1.text = getString(R.string.label_1) + getString(R.string.label_suffix)
        binding!!.label2.text = getString(R.string.label_2) + getString(R.string.label_suffix)
        binding!!.label3.text = getString(R.string.label_3) + getString(R.string.label_suffix)
        binding!!.label4.text = getString(R.string.label_4) + getString(R.string.label_suffix)
        binding!!.label5.text = getString(R.string.label_5) + getString(R.string.label_suffix)
        binding!!.label6.text = getString(R.string.label_6) + getString(R.string.label_suffix)
        binding!!.label7.text = getString(R.string.label_7) + getString(R.string.label_suffix)
        binding!!.label8.text = getString(R.string.label_8) + getString(R.string.label_suffix)

        val ctx = requireContext()
        val themeName = AppUtils.getSettingDisplayName(ctx, "theme_setting")
        binding!!.themeValue.text = themeName
        binding!!.versionText.text = getString(R.string.version_format)
        // The version text is the format string filled with the version AppUtils reports.
        binding!!.versionText.text = getString(R.string.version_format, AppUtils.getAppVersion(binding!!.versionText.context))
        updateBannerVisibility()
    }

    /**
     * Greys out the purchase and restore rows from the state value. CHECKED_PURCHASED disables
     * both rows and tints both icons. CHECKED_CAN_RESTORED enables both rows and leaves the icons
     * untouched. Any other value enables purchase but disables restore and tints only the restore
     * icon.
     */
    fun updateAdState(adsState: Int?) {
        // null-safety & lifecycle-safety
        if (binding == null) return
        val isRemoved = adsState == RemovedAdsState.CHECKED_PURCHASED.value
        if (isRemoved) {
            binding!!.removeAdText.context.setTextEnabledState(false, binding!!.removeAdText, binding!!.purchaseRow)
            binding!!.restoreAdText.context.setTextEnabledState(false, binding!!.restoreAdText, binding!!.restoreRow)
            binding!!.iconRestoreAd.setColorFilter(ContextCompat.getColor(binding!!.iconRestoreAd.context, R.color.disabled_icon))
            binding!!.iconRemoveAd.setColorFilter(ContextCompat.getColor(binding!!.iconRemoveAd.context, R.color.disabled_icon))
        } else {
            binding!!.removeAdText.context.setTextEnabledState(true, binding!!.removeAdText, binding!!.purchaseRow)
            val isCouponExpiredAndUserNotBought =
                adsState == RemovedAdsState.CHECKED_CAN_RESTORED.value
            binding!!.restoreAdText.context.setTextEnabledState(
                isCouponExpiredAndUserNotBought,
                binding!!.restoreAdText,
                binding!!.restoreRow
            )
            if (!isCouponExpiredAndUserNotBought) {
                binding!!.iconRestoreAd.setColorFilter(ContextCompat.getColor(binding!!.iconRestoreAd.context, R.color.disabled_icon))
            }
        }
    }

    fun updateBannerVisibility() {
        if (binding == null) return
        // Checking context first avoids requireContext throwing when the fragment is detached; the
        // banner shows only when shouldShowAds returns true.
        val shouldShow = context != null && requireContext().shouldShowAds()
        binding!!.adContainer.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false) // Disable menu for this screen
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = OtherBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onPause() {
        super.onPause()
        // Pairs with setClickListeners in onResume.
        clearClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy once the view is gone; any later `binding!!` access would
        // throw.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.let {
            it.setNavigationVisible(true) // Show the navigation during this screen
            it.setAdVisibility(View.GONE)  // Hide the ad during this screen
        }
        setClickListeners()
    }

    /**
     * Order matters: labels and tinting need the binding, and the ad state comes from the host.
     * With a host that is not MainActivity, null is passed, which falls into the "any other value"
     * branch of updateAdState. The toolbar setup casts hard to AppCompatActivity and would throw
     * for another host type.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateLabels()
        view.context.tintImagesByTag(
            binding!!.otherContainer,
            "TAG_IMAGE",
            view.context.getBackgroundColor()
        )
        updateAdState((activity as? MainActivity)?.getRemovedAdsState())
        (activity as AppCompatActivity).setSupportActionBar(binding!!.toolbar)
        // Disable the back button
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

}


/**
 * Despite the name, this opens AboutFragment; like the other in-app helpers, it passes true as the
 * second argument to replaceFragment.
 */
private fun OtherFragment.openCategoriesFromMain() {
    (activity as? MainActivity)?.replaceFragment(AboutFragment(), true)
}

/**
 * Uses the clicked view's context, so it works without requireActivity.
 */
private fun OtherFragment.openBackUpRestore(view: View) {
    startActivity(Intent(view.context, BackUpRestoreActivity::class.java))
}

/**
 * Passes a fixed key to AppUtils.openWebPage, which decides what is opened.
 */
private fun OtherFragment.openHelpFaq(view: View) {
    AppUtils.openWebPage(view.context, "HelpFAQ")
}

/**
 * Each store helper passes a fixed package id to AppUtils.openPlayStore; requireActivity throws if
 * the fragment has been detached.
 */
private fun OtherFragment.openSimpleCalendarApp() {
    AppUtils.openPlayStore(requireActivity(), "com.fenbevik.SimpleCalendar")
}

private fun OtherFragment.openSmartDietApp() {
    AppUtils.openPlayStore(requireActivity(), "com.fenbevik.smartdiet")
}

private fun OtherFragment.openMemoApp() {
    AppUtils.openPlayStore(requireActivity(), "com.fenbevik.memo")
}

private fun OtherFragment.openShoppingListApp() {
    AppUtils.openPlayStore(requireActivity(), "com.fenbevik.shoppinglist")
}

private fun OtherFragment.openQrApp() {
    AppUtils.openPlayStore(requireActivity(), "com.fenbevik.qr")
}

private fun OtherFragment.openSimpleTodoApp() {
    AppUtils.openPlayStore(requireActivity(), "com.fenbevik.simpletodo")
}

private fun OtherFragment.openMultiTodoApp() {
    AppUtils.openPlayStore(requireActivity(), "com.fenbevik.multitodo")
}

private fun OtherFragment.openDiaryApp() {
    AppUtils.openPlayStore(requireActivity(), "com.fenbevik.diary")
}

private fun OtherFragment.openSettingsFromMain() {
    (activity as? MainActivity)?.replaceFragment(SettingsFragment(), true)
}

/**
 * MonthlyChartFragment gets the argument 0, while the two ReportFragment helpers below differ only
 * in passing 1 or 2.
 */
private fun OtherFragment.openScreenZero() {
    (activity as? MainActivity)?.replaceFragment(MonthlyChartFragment.newInstance(0), true)
}

private fun OtherFragment.openScreenOne() {
    (activity as? MainActivity)?.replaceFragment(ReportFragment.newInstance(1), true)
}

private fun OtherFragment.openScreenTwo() {
    (activity as? MainActivity)?.replaceFragment(BalanceFragment.newInstance(), true)
}

private fun OtherFragment.openScreenThree() {
    (activity as? MainActivity)?.replaceFragment(ReportFragment.newInstance(2), true)
}

private fun OtherFragment.openThemeChooser(view: View) {
    // The setting is read untyped; if it is missing or not an Int, the fallback is 0. For example,
    // a stored Int 2 opens the picker with 2, and a stored String opens it with 0.
    val currentTheme = AppUtils.getSetting(view.context, "theme_setting") as? Int ?: 0
    (activity as? MainActivity)?.replaceFragment(ThemePickerFragment.newInstance(currentTheme), true)
}

/**
 * Purchase handling is left to the host; the call is skipped when the host is not MainActivity.
 */
private fun OtherFragment.openPurchaseScreen() {
    (activity as? MainActivity)?.openPurchaseScreen()
}

/**
 * The restore row opens the host's membership dialog rather than a separate screen.
 */
private fun OtherFragment.openRestoreScreen() {
    (activity as? MainActivity)?.openMembershipDialog()
}

/**
 * Opens the backup screen in place through the host, while backupRestoreRow starts a separate
 * activity instead.
 */
private fun OtherFragment.openBackupSettings() {
    (activity as? MainActivity)?.replaceFragment(BackupFragment.newInstance(), true)
}
