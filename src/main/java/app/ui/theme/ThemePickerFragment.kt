/*
 * Lets the user browse 20 themes in a swipeable pager and restart the app with the chosen one. The
 * pager reports 4000 pages and starts at 2000 plus the initial theme, so each absolute page maps
 * to a theme by its position modulo 20 and the user can swipe both ways. Every page selection, by
 * swipe or by the previous and next buttons, reaches applyTheme through updatePageTheme.
 * applyTheme recolours the title, the 20 footer dots, the status bar, the toolbar, the action
 * button and the header and content backgrounds. The action button saves the theme and then either
 * hands it to TutorialActivity or relaunches MainActivity.
 */
package app.ui.theme

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseFragment2
import app.ui.binding.PagerBinding
import app.dialogs.AppUtils
import com.fenbevik.obvito.arch.extensions.isDarkTheme
import com.fenbevik.obvito.arch.extensions.getDialogWidth
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.getTintStateList
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.ui.tutorial.TutorialActivity
import com.fenbevik.obvito.R.array as ArrayResources
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.color as ColorRes
import com.fenbevik.obvito.R.dimen as DimenRes
class ThemePickerFragment : BaseFragment2() {
    /**
     * Holds the initial theme index from the "theme" argument. It also indexes the themeNames
     * array directly, so it must be a valid index there.
     */
    private var theme = 0
    private lateinit var binding: PagerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            theme = it.getInt("theme")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // On API 23 and later, restores the status bar colour and system UI flags from the
        // activity's theme attributes, undoing the per-theme values that applyTheme wrote into the
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activity = activity as? MainActivity
            activity?.let {
                it.window.statusBarColor = it.getThemeColor(AttrRes.statusBarColor)
                it.window.decorView.systemUiVisibility = it.getThemeColor(AttrRes.systemUiVisibility)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow asks MainActivity to refresh its fragment. The item is still passed on to
        // the superclass, which supplies the result.
        if(item.itemId == android.R.id.home) {
            (activity as? MainActivity)?.let {
                it.refreshFragment()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so that onOptionsItemSelected receives the toolbar's home button.
        setHasOptionsMenu(true)

        val activity = activity as? MainActivity
        activity?.let {
            // Hides the activity's navigation while the picker is shown and makes this fragment's
            // toolbar the action bar, with an up arrow.
            it.setNavigationVisible(false)
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Dots initialisieren (Footer)
        for (i in 0 until 20) {
            // Dots are added in theme order, so child i of footerContainer is the dot for theme i;
            // tintDot relies on this.
            val dot = createDotView(binding.footerContainer.context)
            binding.footerContainer.addView(dot)
        }

        val adapter = ThemePagerAdapter(childFragmentManager)
        binding.viewPager.adapter = adapter
        // With 4000 pages and a start of 2000 + theme, about 2000 pages remain in each direction.
        // Since 2000 is a multiple of 20, the start page wraps back to the theme: theme 7 gives
        // page 2007, and 2007 % 20 = 7.
        binding.viewPager.currentItem = 2000 + theme

        showTitleForPosition(theme)
        // The page listener is attached only below, so the start page is styled here explicitly
        // rather than through onPageSelected.
        applyTheme(binding.viewPager.currentItem % 20)

        bindClickListeners()

        // Every selected page, whether reached by a swipe or by the prev/next buttons, is reduced
        // modulo 20 and restyled.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                updatePageTheme(position % 20)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Sizes the action button to the dialog width from the context; updateLayout applies the
        // same width again.
        val alertDialogWidth = requireContext().getDialogWidth()
        binding.actionButton.layoutParams.width = alertDialogWidth
        binding.actionButton.setOnClickListener {
            restartWithTheme()
        }
    }

    /**
     * Each absolute position gets its own ThemeItemFragment. The state adapter keeps fragments
     * only for pages near the current one and drops the rest, which keeps 4000 pages workable.
     */
    inner class ThemePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = 4000

        override fun getItem(position: Int): Fragment {
            return ThemeItemFragment.newInstance(position)
        }

    }

    /**
     * Erzeugt einen kleinen runden Indikator-Punkt (Dot).
     */
    private fun createDotView(context: Context): View {
        // Each dot gets its own oval ShapeDrawable, sized by dotSize with dotMargin on the left
        // and right, and tinted dotInactive until applyTheme marks the current one.
        return View(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                this@ThemePickerFragment.resources.getDimension(DimenRes.dotSize).toInt(),
                this@ThemePickerFragment.resources.getDimension(DimenRes.dotSize).toInt()
            ).apply {
                setMargins(
                    this@ThemePickerFragment.resources.getDimension(DimenRes.dotMargin).toInt(), 0,
                    this@ThemePickerFragment.resources.getDimension(DimenRes.dotMargin).toInt(), 0
                )
            }
            background = ShapeDrawable(OvalShape()).apply {
                // Default-Farbe (inaktiver Dot)
                setTint(ContextCompat.getColor(
                    requireContext(),
                    ColorRes.dotInactive
                ))
            }
        }
    }

    /**
     * Berechnet die absolute Seite im ViewPager basierend auf einer relativen Änderung.
     */
    private fun getRelativePage(delta: Int): Int {
        // The result is an absolute page: with currentItem 2005, a delta of -1 gives 2004, which
        // is theme 4.
        return binding.viewPager.currentItem + delta
    }

    /**
     * Bindet Klick-Listener an den "Weiter" und "Zurück" Button.
     */
    private fun bindClickListeners() {
        binding.nextButton.setOnClickListener {
            // smoothScroll is false, so the pager jumps straight to the neighbouring page.
            // onPageSelected still fires and restyles it.
            binding.viewPager.setCurrentItem(getRelativePage(1), false)
        }
        binding.prevButton.setOnClickListener {
            binding.viewPager.setCurrentItem(getRelativePage(-1), false)
        }
    }

    /**
     * Wendet das ausgewählte Theme auf die UI an.
     */
    private fun applyTheme(themeIndex: Int) {
        // themeIndex must lie in 0..19, since it indexes both the theme name array and the footer
        // dots.
        showTitleForPosition(themeIndex)

        // Indikator-Dots updaten
        for (i in 0 until 20) {
            // Exactly one dot, the one at themeIndex, gets dotActive, and all the others are reset
            // to dotInactive.
            tintDot(i, isActive = themeIndex == i)
        }

        // The status bar colour is stored in statusBarColor and written both to the activity
        // window and to the toolbar background, so the two match.
        statusBarColor = getStatusBarColor(themeIndex)
        val activity = activity as? MainActivity
        // Status-Leiste
        activity?.window?.statusBarColor = statusBarColor
        binding.toolbar.setBackgroundColor(statusBarColor)
        binding.toolbar.invalidate()

        // Start dynamische Anpassungen
        val context = context
        if (context != null) {
            // Picks the toolbar's title and icon colour and the action button's accent for each
            // theme. Themes 7 to 9 and 12 to 15 use contrastLight, themes 10 and 11 use their
            // accent for both, and the rest use contrastDark. An index outside 0..19 falls back to
            // theme 0's pair.
            val (primaryRes, accentRes) = when (themeIndex) {
                0 -> ColorRes.contrastDark to ColorRes.themeAccent0
                1 -> ColorRes.contrastDark to ColorRes.themeAccent1
                2 -> ColorRes.contrastDark to ColorRes.themeAccent2
                3 -> ColorRes.contrastDark to ColorRes.themeAccent3
                4 -> ColorRes.contrastDark to ColorRes.themeAccent4
                5 -> ColorRes.contrastDark to ColorRes.themeAccent5
                6 -> ColorRes.contrastDark to ColorRes.themeAccent6
                7 -> ColorRes.contrastLight to ColorRes.themeAccent7
                8 -> ColorRes.contrastLight to ColorRes.themeAccent8
                9 -> ColorRes.contrastLight to ColorRes.themeAccent9
                10 -> ColorRes.themeAccent10 to ColorRes.themeAccent10
                11 -> ColorRes.themeAccent11 to ColorRes.themeAccent11
                12 -> ColorRes.contrastLight to ColorRes.themeAccent12
                13 -> ColorRes.contrastLight to ColorRes.themeAccent13
                14 -> ColorRes.contrastLight to ColorRes.themeAccent14
                15 -> ColorRes.contrastLight to ColorRes.themeAccent15
                16 -> ColorRes.contrastDark to ColorRes.themeAccent16
                17 -> ColorRes.contrastDark to ColorRes.themeAccent17
                18 -> ColorRes.contrastDark to ColorRes.themeAccent18
                19 -> ColorRes.contrastDark to ColorRes.themeAccent19
                else -> ColorRes.contrastDark to ColorRes.themeAccent0
            }
            // Toolbar-Farben
            applyToolbarColor(ContextCompat.getColor(context, primaryRes))

            // Button-Farben
            setAccentTint(accentRes)

            // Theme-Spezifische Helligkeitseinstellung für die Status-Bar
            val mActivity = requireActivity()
            // The light-status-bar flag makes the status bar icons dark. Themes 7 to 15 clear it,
            // giving light icons, and all other themes set it.
            mActivity.window.decorView.systemUiVisibility = when (themeIndex) {
                in 7..15 -> {
                    0
                }

                else -> { // Default
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }

            // Restart-Button Farbe
            val actionButtonLabelColor = if(themeIndex == 17) {
                ColorRes.contrastDark
            } else {
                ColorRes.contrastLight
            }
            // Only theme 17 gets contrastDark label text on the action button; every other theme
            // gets contrastLight.
            binding.actionButton.setTextColor(ContextCompat.getColor(context, actionButtonLabelColor))
        }
        applyAccentColors(themeIndex)
    }

    private fun setAccentTint(colorRes: Int) {
        // The getTintStateList extension turns the accent resource into a tint state list, which
        // becomes the action button's background tint.
        binding.actionButton.backgroundTintList = requireContext().getTintStateList(colorRes)
    }

    /**
     * Themes 10 to 12 paint the header and content with their page background and use
     * contrastLight for the arrows and title. Any other index gets a contrastLight background with
     * pagerControlTint controls. These backgrounds match ThemeItemFragment's page colours, so the
     * page and the surrounding layout share one colour.
     */
    private fun applyAccentColors(themeIndex: Int) {
        var accentColor = ContextCompat.getColor(requireContext(), ColorRes.contrastLight)
        val backgroundColor: Int
        when (themeIndex) {
            10 -> {
                backgroundColor = ContextCompat.getColor(requireContext(), ColorRes.pageBackground10)
            }
            11 -> {
                backgroundColor = ContextCompat.getColor(requireContext(), ColorRes.pageBackground11)
            }
            12 -> {
                backgroundColor = ContextCompat.getColor(requireContext(), ColorRes.pageBackground12)
            }
            else -> {
                backgroundColor = ContextCompat.getColor(requireContext(), ColorRes.contrastLight)
                accentColor= ContextCompat.getColor(requireContext(), ColorRes.pagerControlTint)
            }
        }

        binding.contentLayout.setBackgroundColor(backgroundColor)
        binding.headerLayout.setBackgroundColor(backgroundColor)
        binding.prevButton.setColorFilter(accentColor)
        binding.nextButton.setColorFilter(accentColor)
        binding.titleView.setTextColor(accentColor)
    }

    /**
     * Setzt die Farbe eines bestimmten Dots.
     */
    private fun tintDot(index: Int, isActive: Boolean) {
        val dot = binding.footerContainer.getChildAt(index)
        // mutate gives this dot's drawable its own state before the tint is applied, and the safe
        // calls skip an index that has no child.
        dot?.background?.mutate()?.setTint(
            ContextCompat.getColor(
                requireContext(),
                if (isActive) ColorRes.dotActive else ColorRes.dotInactive
            )
        )
    }

    /**
     * Setzt die Toolbar-Farbe samt Navigationssymbol.
     */
    private fun applyToolbarColor(color: Int) {
        binding.toolbar.setTitleTextColor(color)
        // SRC_IN keeps the icon's shape and replaces its colour with the given one.
        binding.toolbar.navigationIcon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Zeigt den Titel passend zur aktuellen Theme-Position.
     */
    private fun showTitleForPosition(position: Int) {
        // Throws if position falls outside the themeNames array. Callers therefore pass the
        // wrapped index, except for the initial theme in onViewCreated.
        binding.titleView.text = resources.getStringArray(ArrayResources.themeNames)[position]
    }

    override fun updateLayout() {
        super.updateLayout()
        val context = requireContext()
        val alertDialogWidth = context.getDialogWidth()
        binding.actionButton.layoutParams.width = alertDialogWidth
    }

    private fun restartWithTheme() {
        // Hole das neue Theme und speichere es in den Einstellungen
        val activeTheme = binding.viewPager.currentItem % 20
        AppUtils.helper.setSetting(activity, "theme_setting", activeTheme)

        // Update das Dark Mode entsprechend
        AppUtils.helper.setDarkMode(requireContext().isDarkTheme())

        // The first-launch setup takes the theme over itself.
        (activity as? TutorialActivity)?.let {
            // Inside TutorialActivity, the theme is handed over directly and the method returns
            // without starting MainActivity.
            it.applyThemeChange(activeTheme)
            return
        }

        // Starte neu, um das neue Theme zu setzen
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("EXTRAS_CHANGE_THEME_AND_LANGUAGE", true)
        // CLEAR_TOP with NEW_TASK brings MainActivity to the top of a cleared stack, and the extra
        // tells it that the theme changed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun updatePageTheme(position: Int) {
        // Receives the index already wrapped by onPageSelected.
        applyTheme(position)
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance of this fragment.
         */
        private var statusBarColor: Int = 1

        /**
         * Factory-Methode um ein neues ThemePickerFragment zu erzeugen
         */
        fun newInstance(theme: Int): ThemePickerFragment {
            // The theme travels in the arguments bundle, so it survives the fragment being
            // recreated; onCreate reads it back.
            val fragment = ThemePickerFragment()
            val args = Bundle().apply {
                putInt("theme", theme)
            }
            fragment.arguments = args
            return fragment
        }

    }

}
