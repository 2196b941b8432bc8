/*
 * Shows a swipeable preview of 20 app themes and lets the user save one. newInstance passes in a
 * starting theme index, which onCreate reads back. onViewCreated builds one indicator dot per
 * theme. onActivityCreated wires a pager with far more than 20 pages and turns each page position
 * into a theme index by taking it modulo the theme count. The initial setup, page swipes and arrow
 * taps all lead to onChangeStatusPaperTheme, which recolors the window and views for that index
 * and keeps the status bar color in a companion field. The set button saves the index and starts
 * MainActivity, and onDetach clears the shared color and restores the themed status bar.
 */
package com.fenbevik.obvito.others

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenbevik.obvito.BaseActivity
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.getColorWithAttr

class ChangeThemeFragment : BaseFragment() {

    /**
     * Theme index read from ARG_THEME in onCreate; stays 0 when the fragment has no arguments.
     */
    private var mTheme = 0
    /**
     * Drawable ids for "theme0" to "theme19". Its size of 20 is the modulus that turns a pager
     * position into a theme index, so onCreate must fill it before onActivityCreated uses it.
     */
    val listImagesID = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mTheme = it.getInt(ARG_THEME)
        }
        // getIdentifier returns 0 for a missing drawable, but that 0 is still added, so the list
        // always holds 20 entries.
        for (i in 0..19) {
            listImagesID.add(getIdentifierDrawable("theme$i"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One dot per theme in theme order, so child i of llDots matches theme index i in
        // setColorForDot.
        for (i in 0..19) {
            // Each dot starts in the inactive gray; onChangeStatusPaperTheme later tints the
            // selected one darker.
            val mView: View = createDot(requireView().findViewById<LinearLayout>(R.id.llDots).context)
            requireView().findViewById<LinearLayout>(R.id.llDots).addView(mView)
        }
    }

    /**
     * Builds a 6dp circle with 4dp left and right margins. It is a plain View whose background is
     * its own ShapeDrawable.
     */
    private fun createDot(context: Context): View {
        val mView = View(context)

        val mParams = ViewGroup.MarginLayoutParams(
            resources.getDimension(R.dimen.dp6).toInt(),
            resources.getDimension(R.dimen.dp6).toInt()
        )
        mParams.setMargins(
            resources.getDimension(R.dimen.dp4).toInt(), 0,
            resources.getDimension(R.dimen.dp4).toInt(), 0
        )

        mView.layoutParams = mParams
        val shape = ShapeDrawable(OvalShape())
        shape.setTint(ContextCompat.getColor(requireContext(), R.color.colorGrayE0E0E0))
        mView.background = shape

        return mView
    }

    /**
     * Looks up a drawable resource by name in the app's package. The result is 0 when no drawable
     * has that name.
     */
    private fun getIdentifierDrawable(title: String): Int {
        return resources.getIdentifier(title, "drawable", context?.packageName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs the inflated view, because it finds the toolbar and pager through requireView. The
        // toolbar becomes the action bar with an up arrow, which onOptionsItemSelected handles.
        // The bottom navigation is hidden only when the host is MainActivity.
        setHasOptionsMenu(true)
        (activity as? MainActivity)?.showBottomNavigation(false)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        val adapter = ViewPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.pagerThemes).adapter = adapter

        // Starts in the middle of the 4000 pages so the user can swipe either way. 2000 is a
        // multiple of 20, so position % 20 gives back mTheme: theme 5 opens at page 2005, and 2005
        // % 20 = 5.
        requireView().findViewById<ViewPager>(R.id.pagerThemes).currentItem = mTheme + 2000

        if (mTheme != 10 && mTheme != 11 && mTheme != 12) {
            ContextCompat.getColor(requireContext(), R.color.blackDE000000)
        }
        setNameTheme(mTheme)
        // The page listener is only registered below, so the starting theme's colors, dots and
        // name have to be applied here by hand.
        onChangeStatusPaperTheme(requireView().findViewById<ViewPager>(R.id.pagerThemes).currentItem % listImagesID.size)

        // The arrow clicks set up here change the pager's page, and that change then reaches
        // onPageSelected.
        initEvent()
        requireView().findViewById<ViewPager>(R.id.pagerThemes)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The raw position runs from 0 to 3999, and the modulo maps it back to a theme. Page
            // 2019 gives theme 19 and page 2020 gives theme 0, so swiping past the last theme
            // wraps to the first.
            override fun onPageSelected(position: Int) {
                onChangeStatusPaperTheme(position % listImagesID.size)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Saves the choice under "theme_setting", sets the start type on BaseActivity, and
        // launches MainActivity with an extra saying the theme changed. CLEAR_TOP removes any
        // activities above MainActivity in its task.
        requireView().findViewById<Button>(R.id.buttonSet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the same modulo as onPageSelected, so the saved value is a theme index from
                // 0 to 19 rather than the raw page number.
                val mCurrent = requireView().findViewById<ViewPager>(R.id.pagerThemes).currentItem % listImagesID.size
                Utils.saveSetting(activity, "theme_setting", mCurrent)
                val intent = Intent(activity, MainActivity::class.java)
                BaseActivity.mTypeStartApp = "TYPE_START_AFTER_SETTING"
                intent.putExtra("EXTRAS_CHANGE_THEME_AND_LANGUAGE", true)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_theme, container, false)
    }

    /**
     * mutate() gives this dot's drawable its own state before the tint, so the tint does not reach
     * drawables sharing that state. Active dots use 9A9A9A and inactive ones E0E0E0. Nothing
     * happens if no child exists at position.
     */
    private fun setColorForDot(position: Int, isActive: Boolean) {
        val view: View? = requireView().findViewById<LinearLayout>(R.id.llDots).getChildAt(position)
        view?.background?.mutate()?.setTint(
            ContextCompat.getColor(
                requireContext(),
                if (isActive) R.color.colorGray9A9A9A else R.color.colorGrayE0E0E0
            )
        )
    }

    /**
     * Returns the current page plus the offset, with no wrapping. The wrap comes from the modulo
     * in onPageSelected and from starting near the middle of the page range.
     */
    private fun getItemViewPager(number: Int): Int {
        val nextIndex = requireView().findViewById<ViewPager>(R.id.pagerThemes).currentItem + number
        return nextIndex
    }

    /**
     * Passing false to setCurrentItem jumps to the neighbouring page without the scroll animation.
     */
    private fun initEvent() {
        requireView().findViewById<ImageView>(R.id.imgRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<ViewPager>(R.id.pagerThemes).setCurrentItem(getItemViewPager(1), false)
            }
        })
        requireView().findViewById<ImageView>(R.id.imgLeft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<ViewPager>(R.id.pagerThemes).setCurrentItem(getItemViewPager(-1), false)
            }
        })
    }

    /**
     * Expects a theme index already reduced to 0..19, because it indexes both the name array and
     * the dots. It sets the name, dots, status bar and toolbar background first, then the button,
     * toolbar text, icon mode, button text and backgrounds.
     */
    private fun onChangeStatusPaperTheme(position: Int) {
        setNameTheme(position)
        for (i in listImagesID.indices) {
            setColorForDot(i, position == i)
        }


        // Kept in the companion field and read back with !! on the next lines; onDetach resets it
        // to null.
        mStatusBarColorCurrentSelected = getThemePrimaryColor(position)
        var mWindow = (activity as MainActivity).window
        mWindow.statusBarColor = mStatusBarColorCurrentSelected!!
        requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(mStatusBarColorCurrentSelected!!)
        requireView().findViewById<Toolbar>(R.id.toolbar).invalidate()
        // Each theme gets its own button drawable and a title and up-arrow color. Themes 7, 8, 9,
        // 12, 14 and 15 use white. An index outside 0..19 matches no branch and leaves the earlier
        // button and toolbar colors.
        when (position) {
            0 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_simpleorange)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_simpleorange))
            }
            1 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_skyblue)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_skyblue))
            }
            2 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_shinered)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_shinered))
            }
            3 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_gardengreen)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_gardengreen))
            }
            4 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_smartpeak)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_smartpeak))
            }
            5 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_solidblue)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_solidblue))
            }
            6 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_orangesunset)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_orangesunset))
            }
            7 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_carrot)
                setColorToolBar(Color.WHITE)
            }
            8 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_summerblue)
                setColorToolBar(Color.WHITE)
            }
            9 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_peachrose)
                setColorToolBar(Color.WHITE)
            }
            10 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_storyblack)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_storyblack))
            }
            11 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_longnight)
                setColorToolBar(resources.getColor(R.color.theme_primarycolor_longnight))
            }
            12 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_monotoneblack)
                setColorToolBar(Color.WHITE)
            }
            13 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_forestgreen)
                setColorToolBar(resources.getColor(R.color.button_forestgreen))
            }
            14 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_background_freshmint)
                setColorToolBar(Color.WHITE)
            }
            15 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_backround_dreamypink)
                setColorToolBar(Color.WHITE)
            }
            16 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_backround_softlypink)
                setColorToolBar(resources.getColor(R.color.theme_primarycolordark_softlypink))
            }
            17 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_backround_mochaandmilk)
                setColorToolBar(resources.getColor(R.color.theme_primarycolordark_mochaandmilk))
            }
            18 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_backround_bluewind)
                setColorToolBar(resources.getColor(R.color.theme_primarycolordark_bluewind))
            }
            19 -> {
                requireView().findViewById<Button>(R.id.buttonSet).background =
                    resources.getDrawable(R.drawable.button_backround_simplegray)
                setColorToolBar(resources.getColor(R.color.theme_primarycolordark_simplegray))
            }
        }
        mWindow = (activity as MainActivity).window
        var mDecorView = mWindow.decorView
        // Indexes 7 to 15 clear every flag, which gives light status bar icons. Every other index
        // sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark icons. The assignment replaces
        // any other visibility flags already set on the decor view.
        when (position) {
            7 -> {
                mDecorView.systemUiVisibility = 0
            }
            8 -> {
                mDecorView.systemUiVisibility = 0
            }
            9 -> {
                mDecorView.systemUiVisibility = 0
            }
            10 -> {
                mDecorView.systemUiVisibility = 0
            }
            11 -> {
                mDecorView.systemUiVisibility = 0
            }
            12 -> {
                mDecorView.systemUiVisibility = 0
            }
            13 -> {
                mDecorView.systemUiVisibility = 0
            }
            14 -> {
                mDecorView.systemUiVisibility = 0
            }
            15 -> {
                mDecorView.systemUiVisibility = 0
            }
            else -> {
                mDecorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        // Only theme 13 draws the button text in its forest green; every other theme uses the
        // near-white f8f8f8.
        if (position != 13) {
            requireView().findViewById<Button>(R.id.buttonSet).setTextColor(resources.getColor(R.color.whitef8f8f8))
        } else {
            requireView().findViewById<Button>(R.id.buttonSet)
                .setTextColor(resources.getColor(R.color.button_forestgreen))
        }
        setColorBG(position)
    }


    /**
     * SRC_IN keeps the icon's shape and swaps its color for the given one. The icon line does
     * nothing until setDisplayHomeAsUpEnabled has given the toolbar a navigation icon.
     */
    private fun setColorToolBar(color: Int) {
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setTitleTextColor(color)
        requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Theme names come from a string array in theme order, so position must be smaller than the
     * array's size.
     */
    private fun setNameTheme(position: Int) {
        val mName = resources.getStringArray(R.array.others_entries_theme)
        requireView().findViewById<TextView>(R.id.textName).text = mName[position]
    }


    /**
     * The up arrow goes back through MainActivity.backScreen, and the event still goes on to
     * super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            (activity as MainActivity).backScreen()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Ends the preview by clearing the shared color. On API 23 and higher it sets the status bar
     * color and the decor view's UI visibility from the colorStatusBar and color_text_StatusBar
     * theme attributes, read through getColorWithAttr.
     */
    override fun onDetach() {
        super.onDetach()
        Companion.mStatusBarColorCurrentSelected = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = (activity as MainActivity).window
            window.statusBarColor = requireContext().getColorWithAttr(R.attr.colorStatusBar)
            val mDecorView = (activity as MainActivity).getWindow()
                .decorView
            mDecorView.systemUiVisibility = requireContext().getColorWithAttr(R.attr.color_text_StatusBar)
        }
    }

    /**
     * Only the dark themes 10, 11 and 12 get a dark background with near-white name text and
     * arrows. Every other index gets a near-white background with DE000000 text.
     */
    private fun setColorBG(position: Int) {
        val mBgMainColor: Int
        val mBgNameColor: Int
        when (position) {
            10 -> {
                mBgMainColor = ContextCompat.getColor(requireContext(), R.color.color_bg_storyblack)
                mBgNameColor = ContextCompat.getColor(requireContext(), R.color.whitef8f8f8)
            }
            11 -> {
                mBgMainColor = ContextCompat.getColor(requireContext(), R.color.color_bg_longnight)
                mBgNameColor = ContextCompat.getColor(requireContext(), R.color.whitef8f8f8)
            }
            12 -> {
                mBgMainColor = ContextCompat.getColor(requireContext(), R.color.color_bg_monotoneblack)
                mBgNameColor = ContextCompat.getColor(requireContext(), R.color.whitef8f8f8)
            }
            else -> {
                mBgMainColor = ContextCompat.getColor(requireContext(), R.color.whitef8f8f8)
                mBgNameColor = ContextCompat.getColor(requireContext(), R.color.blackDE000000)
            }
        }
        // The outer layout and the name layout get the same color so they read as one background.
        requireView().findViewById<RelativeLayout>(R.id.rlbackground).setBackgroundColor(mBgMainColor)
        requireView().findViewById<RelativeLayout>(R.id.rlNameTheme).setBackgroundColor(mBgMainColor)
        requireView().findViewById<ImageView>(R.id.imgLeft).setColorFilter(mBgNameColor)
        requireView().findViewById<ImageView>(R.id.imgRight).setColorFilter(mBgNameColor)
        requireView().findViewById<TextView>(R.id.textName).setTextColor(mBgNameColor)
    }

    /**
     * 4000 pages are 200 full passes over the 20 themes, which allows long swipes either way from
     * page 2000 before an end is reached.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Each page fragment gets the raw pager position (0 to 3999), not the theme index.
            return ChangeThemePageFragment.newInstance(position)
        }

        override fun getCount(): Int {
            return 4000
        }
    }

    companion object {
        /**
         * Shared by all instances. It holds the status bar color of the theme last previewed, and
         * is null once a picker has detached.
         */
        var mStatusBarColorCurrentSelected: Int? = null
        private val ARG_THEME = "theme"

        /**
         * Puts the starting theme index in the arguments Bundle, where onCreate reads it under
         * ARG_THEME.
         */
        fun newInstance(theme: Int): ChangeThemeFragment {
            val fragment = ChangeThemeFragment()
            val args = Bundle()
            args.putInt(ARG_THEME, theme)
            fragment.arguments = args
            return fragment
        }
    }
}
