/*
 * Hosts the expense and income input screen: two segmented buttons pick the type and swap an
 * InputPageFragment child into layoutMain, while the toolbar's save item forwards to that child.
 * In onCreate, the newInstance factories' arguments set mType, mTypeMode, mData and mDate.
 * onViewCreated then styles the toolbar for edit mode or for date and mode-2 entry.
 * onActivityCreated runs after that, checks the matching button and creates the first child. The
 * save handler relies on setFragment having already assigned mFragment.
 */
package com.fenbevik.obvito.input

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.OnFragmentInteractionListener
import com.fenbevik.obvito.R
import com.fenbevik.obvito.SegmentRadioButton
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.calendar.CalendarInputActivity
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.getColorIcon
import java.util.Date

/**タブの背景色
 * タブ支出・収入
 */
class InputMainFragment : BaseFragment() {

    /**
     * 0 selects the expense page and any other value the income page, and setFragment updates it
     * on every switch.
     */
    private var mType = 0
    /**
     * Passed on to each child page; 1 together with mData turns on edit styling, and 2 gets the
     * same toolbar handling as a preset date.
     */
    private var mTypeMode= 0
    private var mData: DataDailyData? = null
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Defaults to now and is replaced by mDate in onViewCreated when a date was passed or the mode
     * is 2; in mode 2 without a date, that makes it null.
     */
    var mCurrentDate: Date? = Utils.getNow().time
    private var mDate: Date? = null
    var menuItem: MenuItem? = null


    /**
     * Keys a factory did not store read as 0 or null: the date-only factory stores no mode, so
     * mTypeMode stays 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mType = requireArguments().getInt(ARG_TYPE)
            mTypeMode = requireArguments().getInt(ARG_TYPE_MODE)
            mData = arguments!!.getSerializable(ARG_DATA) as DataDailyData?
            mDate = arguments!!.getSerializable(ARG_DATE) as Date?
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setCheckedRadioButton()
        val activity = activity
        if (activity is MainActivity) {
            activity.showBottomNavigation(true)
        }
        // Each button records the type on MainActivity when hosted there and rebuilds the child
        // with null data, so an entry being edited is not carried over.
        requireView().findViewById<View>(R.id.buttonExp).setOnClickListener { v: View? ->
            val activity1 = this@InputMainFragment.activity
            if (activity1 is MainActivity) {
                activity1.setMTypeSelected(0)
            }
            setFragment(0, null, mTypeMode)
        }
        requireView().findViewById<View>(R.id.buttonInc).setOnClickListener { v: View? ->
            val activity12 = this@InputMainFragment.activity
            if (activity12 is MainActivity) {
                activity12.setMTypeSelected(1)
            }
            setFragment(1, null, mTypeMode)
        }
        // The first child gets the passed entry, if any, so an edit opens prefilled.
        this.setFragment(mType, mData, mTypeMode)
    }

    /**
     * Only mType 0 checks expense; 1 or any other value checks income. onResume calls this again
     * so the buttons follow mType after a switch.
     */
    private fun setCheckedRadioButton(){
        if (mType == 0) {
            val button = requireView().findViewById<SegmentRadioButton>(R.id.buttonExp)
            button.isChecked = true
        } else {
            val button = requireView().findViewById<SegmentRadioButton>(R.id.buttonInc)
            button.isChecked = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(R.layout.fragment_input_main, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        (requireActivity() as AppCompatActivity?)!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))

        // Edit styling sets the edit title, hides the toolbar's first child view, applies the
        // theme's status bar and secondary font colours, and tints the up arrow with the icon
        // colour.
        if (mData != null && mTypeMode == 1) {
            requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.input_title_edit)
            val v = requireView().findViewById<Toolbar>(R.id.toolbar).getChildAt(0)
            v.visibility = View.GONE
            val typedValue = TypedValue()
            val theme = requireContext().theme
            theme.resolveAttribute(R.attr.colorStatusBar, typedValue, true)
            @ColorInt val colorStatusBar = typedValue.data
            requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(colorStatusBar)

            theme.resolveAttribute(
                R.attr.fontSecondary,
                typedValue,
                true
            ) //ここのフィントとは、appthemeのふぃんとのこと
            @ColorInt val color: Int = typedValue.data
            requireView().findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(color)
            val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            @ColorInt val colorIcon = requireContext().getColorIcon()
            val textView = requireView().findViewById<Toolbar>(R.id.toolbar)
            if (textView.navigationIcon != null) {
                textView.navigationIcon!!.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
            }
        }

        // Shows the up arrow tinted with colorPrimary and makes mDate the date handed to later
        // child pages.
        if (mDate != null || mTypeMode == 2) {
            val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)

            val typedValue = TypedValue()
            context?.theme?.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            @ColorInt val color = typedValue.data
            val textView = requireView().findViewById<Toolbar>(R.id.toolbar)
            if (textView.navigationIcon != null) {
                textView.navigationIcon!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
            mCurrentDate = mDate
        }
        // The click forwards to the current child's saveInputData and always reports the item as
        // handled.
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_tab_input)
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_save) {
                mFragment!!.saveInputData()
            }
            true
        }
    }

    /**
     * Set only by setFragment and read by the save click.
     */
    var mFragment: InputPageFragment? = null
    /**
     * Re-enables save and tints it white, undoing the gray disabled state from
     * onCreateOptionsMenu; it does nothing before the options menu exists.
     */
    fun setEnableIconSave(){
        menuItem?.setEnabled(true)
        menuItem?.icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }
    /**
     * Picks the child factory. With data it uses the edit instance. Without data it uses the
     * date-based one if a date was passed, otherwise the mode-based one. For example, tapping
     * income after opening with a date gives newInstance(1, mCurrentDate). commit is asynchronous,
     * so the child is attached later even though mFragment is set at once.
     */
    private fun setFragment(type: Int, data: DataDailyData?, inputMode: Int) {
        val fragment: InputPageFragment = if (data == null) {
            if (mDate != null) {
                InputPageFragment.newInstance(type, mCurrentDate!!)
            } else {
                InputPageFragment.newInstance(type, inputMode)
            }
        } else {
            InputPageFragment.newInstance(type, data, inputMode)
        }
        mFragment = fragment
        mType = type
        childFragmentManager
            .beginTransaction()
            .replace(R.id.layoutMain, mFragment as InputPageFragment, "")
            .commit()
    }
    /**
     * The host must implement OnFragmentInteractionListener, and any other host makes attach
     * throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Resolves colorPrimary from the context's theme, or else the activity's, and leaves the menu
     * untinted if neither exists. In any mode but 1, save is tinted colorPrimary. In mode 1, an
     * entry with categoryId 0 disables save and grays it; otherwise save takes
     * color_icon_statusBar. Mode 1 assumes mData is set.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_tab_input, menu)
        super.onCreateOptionsMenu(menu, inflater)
        @ColorInt var color: Int

        val typedValue = TypedValue()
        var theme: Resources.Theme? = null
        if(context != null){
            theme = requireContext().theme
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        } else if(activity != null){
            theme = requireActivity().theme
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        } else {
            return
        }
        menuItem = menu.findItem(R.id.action_save)
        if(mTypeMode != 1){
            color = typedValue.data
        } else if(mData!!.categoryId == 0){
            menuItem?.isEnabled = false
            color = Color.GRAY
        } else {
            requireContext().theme.resolveAttribute(R.attr.color_icon_statusBar, typedValue, true)
            color = typedValue.data
        }
        menuItem?.icon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * The up arrow goes back through the host's backScreen when hosted by MainActivity or
     * CalendarInputActivity; the event still reaches super, so it is not consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item!!.itemId
        if (id == android.R.id.home) {
            val activity = activity
            if (activity  is MainActivity) {
                (requireActivity() as MainActivity).backScreen()
            } else if (activity is CalendarInputActivity){
                (requireActivity() as CalendarInputActivity).backScreen()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        setCheckedRadioButton()
        super.onResume()
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_TYPE_MODE = "typemode"
        private const val ARG_DATA = "data"
        private const val ARG_DATE = "date"

        /**
         * Sets only the type, leaving mode 0 and no data.
         */
        fun newInstance(type: Int): InputMainFragment {
            val fragment = InputMainFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            fragment.arguments = args
            return fragment
        }
        fun newInstance(
            type: Int,
            data: DataDailyData
        ): InputMainFragment {
            val fragment = InputMainFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putSerializable(ARG_DATA, data)
            fragment.arguments = args
            return fragment
        }

        /**
         * Fixes the type at 0, the expense page, and stores the date but no mode.
         */
        fun newInstance(
            date: Date
        ): InputMainFragment {
            val fragment = InputMainFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, 0)
            args.putSerializable(ARG_DATE, date)
            fragment.arguments = args
            return fragment
        }

        /**
         * The only factory that stores ARG_TYPE_MODE, so it is needed for edit mode 1.
         */
        fun newInstance(
            type: Int,
            data: DataDailyData, inputMode: Int
        ): InputMainFragment {
            val fragment = InputMainFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putInt(ARG_TYPE_MODE, inputMode)
            args.putSerializable(ARG_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }
}
