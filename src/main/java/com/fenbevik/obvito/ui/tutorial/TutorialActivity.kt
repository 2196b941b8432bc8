/*
 * Runs a first-launch setup screen where the user picks a day of month and a theme, then saves and
 * moves on to MainActivity. onCreate starts a data migration in lifecycleScope; once the layout is
 * posted, it shows a transparent loading dialog unless the migration has already finished, and
 * onLoadingFinished dismisses it. Theme state (themeIndex, nightMode, themeChanged) starts from
 * the system night mode, is replaced by any saved theme in loadTheme, and is updated in place by
 * applyThemeChange. Setting fragments are shown on the back stack, and the public methods
 * applyWindowFlags, applyThemeChange and refreshUi each pop that stack before updating the screen.
 */
package com.fenbevik.obvito.ui.tutorial

import android.app.Dialog
import android.app.UiModeManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenbevik.obvito.arch.extensions.isDarkThemeById
import com.fenbevik.obvito.arch.extensions.copyWidgetIntentExtras
import com.fenbevik.obvito.arch.extensions.resolveThemeAttr
import com.fenbevik.obvito.arch.extensions.setNavigationBarStyle
import com.fenbevik.obvito.arch.extensions.setOnDebouncedClickListener
import com.fenbevik.obvito.arch.extensions.setSystemBarIconStyle
import com.fenbevik.obvito.arch.extensions.setWindowInsetsListener
import com.fenbevik.obvito.arch.extensions.singleColorStateList
import com.fenbevik.obvito.ui.main.MainActivity
import app.settings.MonthStartFragment as DayOfMonthFragment
import kotlinx.coroutines.launch
import app.ui.theme.ThemePickerFragment as ThemeChooserFragment
import com.fenbevik.obvito.R.array as ArrayRes
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.string as StringRes
import com.fenbevik.obvito.R.style as StyleRes
import com.fenbevik.obvito.R.id as ViewIds
import app.dialogs.AppUtils
import app.dialogs.DataMigrator
import app.dialogs.showTransparentDialog
import preferences.PreferenceStore
import databinding.ActivityTutorialBinding
import app.ui.base.BaseActivity

class TutorialActivity : BaseActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate, so views are created
     * only after the theme has been set.
     */
    private val binding by lazy { inflateBinding(this) }

    /**
     * Null until the posted layout callback shows the dialog; onLoadingFinished dismisses it if it
     * exists.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Set by onLoadingFinished; if the migration ends before the posted callback runs, the loading
     * dialog is never shown.
     */
    private var loadingFinished = false

    /**
     * Derived from the system UI mode in onCreate and from isDarkThemeById whenever themeIndex is
     * replaced.
     */
    private var nightMode = false
    private var themeIndex = 0

    /**
     * True once applyThemeChange has run, which tells saveSettingsAndFinish that the theme setting
     * needs no default write.
     */
    private var themeChanged = false

    /**
     * When the day-of-month fragment is found under its class-name tag, back goes through
     * refreshUi, which pops it and reloads the summary texts. Any other case, including the theme
     * chooser, uses the base handling.
     */
    override fun handleBackPress() {
        val fragment = supportFragmentManager.findFragmentByTag(DayOfMonthFragment::class.java.simpleName)
        if (fragment is DayOfMonthFragment) {
            refreshUi()
        } else {
            super.handleBackPress()
        }
    }

    /**
     * Called from the migration coroutine. If this runs before the layout post, loadingDialog is
     * still null and the flag alone keeps the dialog from appearing.
     */
    override fun onLoadingFinished() {
        super.onLoadingFinished()
        loadingFinished = true
        loadingDialog?.let {
            it.dismiss()
        }
    }

    /**
     * Pops the shown fragment, then restyles the navigation bar and system bar icons from the
     * current nightMode and themeIndex.
     */
    fun applyWindowFlags() {
        supportFragmentManager.popBackStack()
        window.setNavigationBarStyle(nightMode)
        window.setSystemBarIconStyle(themeIndex)
    }

    /**
     * Pops the chooser, records the new index, derives nightMode from it and re-themes the
     * existing views without recreating the activity. The label is read from the stored setting,
     * not from the themeNames array that updateSummaryTexts uses.
     */
    fun applyThemeChange(themeIndex: Int) {
        supportFragmentManager.popBackStack()
        themeChanged = true
        this.themeIndex = themeIndex
        nightMode = this.isDarkThemeById(themeIndex)
        applyTheme(themeIndex)
        applyThemeColors()

        binding.tvThemeName.text = AppUtils.getSettingDisplayName(this, "theme_setting")
    }

    fun refreshUi() {
        supportFragmentManager.popBackStack()
        updateSummaryTexts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The migration runs in lifecycleScope, so it is tied to the activity's lifecycle;
        // onLoadingFinished runs only after migrateInBackground returns.
        lifecycleScope.launch {
            DataMigrator.migrateInBackground(this@TutorialActivity)
            onLoadingFinished()
        }

        val uiModeManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
        nightMode = uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES
        // Default theme index follows the system night mode
        themeIndex = if (nightMode) 12 else 0

        // The theme must be set before super.onCreate and inflation for it to apply to the views.
        // loadTheme may also replace themeIndex and nightMode.
        loadTheme()

        super.onCreate(savedInstanceState)

        // Uses themeIndex after loadTheme, so a saved theme takes precedence over the system
        // default.
        window.setSystemBarIconStyle(themeIndex)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        postLayoutSetup()

        setupWindowInsets()

        // Needs the inflated binding, so it must follow setContentView.
        applyThemeColors()

        setupClickListeners()
    }

    /**
     * Every color comes from the current theme's attributes, so calling this again after
     * applyTheme recolors the screen for the new theme.
     */
    private fun applyThemeColors() {
        binding.mainContainer.setBackgroundColor(this.resolveThemeAttr(AttrRes.containerBackground))
        binding.toolbar.setTitleTextColor(this.resolveThemeAttr(AttrRes.toolbarTitleText))
        binding.toolbar.setBackgroundColor(this.resolveThemeAttr(AttrRes.toolbarBackground))
        binding.appBarLayout.setBackgroundColor(this.resolveThemeAttr(AttrRes.toolbarBackground))

        binding.llMain.setBackgroundColor(this.resolveThemeAttr(AttrRes.contentBackground))
        binding.rootContainer.setBackgroundColor(this.resolveThemeAttr(AttrRes.containerBackground))

        applyTagColors(binding.llMain)

        binding.layoutButtonSave.setBackgroundColor(this.resolveThemeAttr(AttrRes.contentBackground))
        binding.buttonSave.setTextColor(this.resolveThemeAttr(AttrRes.buttonText))
        binding.buttonSave.backgroundTintList = singleColorStateList(this.resolveThemeAttr(AttrRes.buttonTint))
    }

    // Colors nested views according to the tag set on them in the layout
    private fun applyTagColors(viewGroup: ViewGroup) {
        // Depth-first: a nested group's children are colored before the group itself. Children
        // whose tags match none of the three string resources are left unchanged.
        viewGroup.children.forEach { child ->
            if (child is ViewGroup) {
                applyTagColors(child)
            }

            // A null or unrelated tag matches no branch.
            val tag = child.tag
            when (tag) {
                getString(StringRes.tagContainerBackground) -> {
                    child.setBackgroundColor(this.resolveThemeAttr(AttrRes.containerBackground))
                }
                getString(StringRes.tagSecondaryBackground) -> {
                    child.setBackgroundColor(this.resolveThemeAttr(AttrRes.secondaryBackground))
                }
                getString(StringRes.tagPrimaryText) -> {
                    // The primary-text tag affects only TextViews; other views with this tag are
                    // skipped.
                    if (child is TextView) {
                        child.setTextColor(this.resolveThemeAttr(AttrRes.primaryText))
                    }
                }
            }
        }
    }

    /**
     * Falls back to -1 when the setting is missing or not an Int. In that case the base light or
     * dark style follows the system mode and dark mode is recorded. For example, a saved 3 sets
     * themeIndex to 3 and nightMode to isDarkThemeById(3).
     */
    private fun loadTheme() {
        val savedTheme = AppUtils.getSetting(this, "theme_setting") as? Int ?: -1

        if (savedTheme == -1) {
            setTheme(if (nightMode) StyleRes.themeDark else StyleRes.themeLight)
            AppUtils.setDarkMode(nightMode)
        } else {
            themeIndex = savedTheme
            nightMode = this.isDarkThemeById(themeIndex)
            applyTheme(savedTheme)
        }
    }

    private fun postLayoutSetup() {
        // Posting delays the dialog until the root view is attached; the flag check covers a
        // migration that finished in the meantime.
        binding.root.post { if (!loadingFinished) showLoadingDialog(this) }
        updateSummaryTexts()
    }

    private fun updateSummaryTexts() {
        binding.tvDayOfMonth.text = AppUtils.getSettingDisplayName(this, "day_start_month")
        // themeIndex is used directly as an index into themeNames, so it must be within that
        // array's bounds.
        binding.tvThemeName.text = resources.getStringArray(ArrayRes.themeNames)[themeIndex]
    }

    private fun setupWindowInsets() {
        val root = binding.root
        // Each inset dispatch recomputes the padding through applyInsetPadding.
        root.setWindowInsetsListener { view, insets ->
            applyInsetPadding(binding, view, insets)
        }
    }

    private fun setupClickListeners() {
        // All three rows use debounced listeners, so rapid taps do not stack duplicate fragments
        // or start the next screen twice.
        binding.layoutDayOfMonth.setOnDebouncedClickListener { view ->
            showDayOfMonthFragment(this, view)
        }

        binding.layoutChangeTheme.setOnDebouncedClickListener { view ->
            showThemeChooser(this, view)
        }

        binding.buttonSave.setOnDebouncedClickListener { view ->
            saveSettingsAndFinish(this, view)
        }
    }

    companion object {

        /**
         * Tag and back stack name are both the fragment's class simple name; handleBackPress
         * looks the fragment up by that tag.
         */
        private fun showFragment(activity: TutorialActivity, fragment: Fragment) {
            // replace leaves only one fragment in the container, and the back-stack entry lets
            // popBackStack remove it.
            activity.supportFragmentManager
                .beginTransaction()
                .replace(
                    ViewIds.fragmentContainer,
                    fragment,
                    fragment::class.java.simpleName
                )
                .addToBackStack(fragment::class.java.simpleName)
                .commit()
        }

        fun showLoadingDialog(activity: TutorialActivity) {
            // The dialog is kept so that onLoadingFinished can dismiss it.
            activity.loadingDialog = activity.showTransparentDialog()
        }

        fun inflateBinding(activity: TutorialActivity): ActivityTutorialBinding {
            return ActivityTutorialBinding.inflate(activity.layoutInflater)
        }

        fun applyInsetPadding(
            binding: ActivityTutorialBinding,
            view: View,
            insets: Insets
        ) {
            // The root takes the side insets, the app bar takes the top inset, and the save button
            // row takes the bottom inset. Each view keeps its existing padding on the other sides.
            view.setPadding(insets.left, view.paddingTop, insets.right, view.paddingBottom)

            binding.appBarLayout.setPadding(
                binding.appBarLayout.paddingLeft,
                insets.top,
                binding.appBarLayout.paddingRight,
                binding.appBarLayout.paddingBottom
            )

            binding.layoutButtonSave.setPadding(
                binding.layoutButtonSave.paddingLeft,
                binding.layoutButtonSave.paddingTop,
                binding.layoutButtonSave.paddingRight,
                insets.bottom
            )
        }
    }

    /**
     * Carries the widget extras from this activity's launch intent into the next screen. The
     * premium-offer flag defaults to true when it has never been stored. finish removes the
     * tutorial from the task.
     */
    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.copyWidgetIntentExtras(this.intent)

        val showPremiumOffer = PreferenceStore.from(this).getBoolean("KEY_SHOW_PREMIUM_OFFER_FIRST_LAUNCH", true)
        intent.putExtra("KEY_PREMIUM_OFFER_EXTRA", showPremiumOffer)

        startActivity(intent)
        finish()
    }

    private fun saveSettingsAndFinish(activity: TutorialActivity, view: View) {
        // Persist the current theme when the user did not pick one
        if (!activity.themeChanged) {
            // Writes the in-memory index, which is the system default or the previously saved
            // value.
            AppUtils.setSetting(
                view.context,
                "theme_setting",
                activity.themeIndex
            )
        }

        // Marks the tutorial as completed before MainActivity starts.
        PreferenceStore.from(activity)
            .putBoolean("KEY_TUTORIAL_DONE", true)

        activity.startMainActivity()
    }

    private fun showDayOfMonthFragment(activity: TutorialActivity, view: View) {
        showFragment(activity, DayOfMonthFragment())
    }

    private fun showThemeChooser(activity: TutorialActivity, view: View) {
        // Preselects the stored theme. When it is missing, not an Int or -1, the in-memory index
        // is used instead. For example, with no saved setting and the system in night mode, 12 is
        // passed.
        val themeValue = AppUtils.getSetting(view.context, "theme_setting") as? Int
        val themeIndex =
            if (themeValue == null || themeValue == -1) {
                activity.themeIndex
            } else {
                themeValue
            }
        showFragment(activity, ThemeChooserFragment.newInstance(themeIndex))
    }
}
