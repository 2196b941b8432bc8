package app.ui.base

import android.os.Bundle
import app.R

/**
 * Base fragment of the screens. Each hook below does nothing unless a screen overrides it: a size
 * or orientation change runs the layout hooks, and a view restored after the activity was
 * recreated runs the date picker hooks.
 */
abstract class BaseFragment2 : BaseFragment() {

    override fun onConfigChanged() {
        super.onConfigChanged()
        refreshLayout()
        updateLayout()
        updateLayoutWidth()
        onLayoutChanged()
        refreshOnShow()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The fragment manager restores an open date picker without the callback that delivered
        // its result, so the screen reopens it.
        if (savedInstanceState != null) {
            restoreDatePicker()
            reattachDatePickers()
        }
    }

    /** Rebuilds views whose content depends on the window; also called by MainActivity after a language change. */
    open fun refreshLayout() {}

    open fun updateLayout() {}

    /** Re-applies widths that follow the window size class. */
    open fun updateLayoutWidth() {}

    open fun onLayoutChanged() {}

    open fun refreshOnShow() {}

    /** Called by screens from onCreateView once their binding is inflated. */
    open fun initBaseView() {}

    /** Called by screens while they set up their toolbar. */
    open fun setupBase() {}

    /** Called by screens from onViewCreated. */
    open fun observeInsets() {}

    /** Called by screens at the end of their onResume. */
    open fun refreshOnResume() {}

    /** Reopens a date picker restored by the fragment manager, so its result reaches this screen. */
    open fun restoreDatePicker() {}

    open fun reattachDatePickers() {}

    /** Called by the host activity after the app language changed. */
    open fun applyLanguage() {}

    /** The status bar color of the theme with the given index, read from its style. */
    fun getStatusBarColor(themeIndex: Int): Int {
        val attrs = requireContext().obtainStyledAttributes(
            BaseActivity.themeStyle(themeIndex), intArrayOf(R.attr.statusBarColor)
        )
        return attrs.getColor(0, 0).also { attrs.recycle() }
    }
}
