/*
 * Hosts the category screen: two segment buttons switch a child list between type 0 and type 1
 * categories, and a toolbar add action opens the edit screen for a new category of the current
 * type. The starting tab comes from the ARG_TYPE argument in onActivityCreated, and the chosen
 * type is kept in the type field, which the add action reads. The host activity must implement
 * OnFragmentInteractionListener, and navigation goes through MainActivity or
 * CalendarInputActivity.
 */
package com.fenbevik.obvito.others.category

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.OnFragmentInteractionListener
import com.fenbevik.obvito.R
import com.fenbevik.obvito.SegmentRadioButton
import com.fenbevik.obvito.calendar.CalendarInputActivity
import com.fenbevik.obvito.db.DataCategory

class CategoryMainFragment : BaseFragment() {
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Current tab type, null until onActivityCreated or a tab click sets it; any value but 1 is
     * shown on the buttonExp tab.
     */
    private var type: Int? = null
    private var categoryFragment: CategoryListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are read only while type is still null, so once a tab has been chosen, a later
        // onActivityCreated on the same instance keeps that tab instead of going back to the
        // argument. After newInstance() without a type, getInt returns 0.
        if (arguments != null && type == null) {
            type = requireArguments().getInt(ARG_TYPE)
        }
        requireView()!!.findViewById<SegmentRadioButton>(R.id.buttonExp)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setFragment(0)
            }
        })
        requireView()!!.findViewById<SegmentRadioButton>(R.id.buttonInc)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setFragment(1)
            }
        })
        // performClick runs the listener just set, which calls setFragment and loads the list;
        // e.g. type null or 0 opens buttonExp with type 0, and type 1 opens buttonInc.
        if (type == null || type != 1) {
            requireView()!!.findViewById<SegmentRadioButton>(R.id.buttonExp).performClick()
        } else {
            requireView()!!.findViewById<SegmentRadioButton>(R.id.buttonInc).performClick()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity is MainActivity) (activity as MainActivity?)?.showBottomNavigation(false)
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(requireView()!!.findViewById<View>(R.id.toolbar) as Toolbar?)
        (activity as AppCompatActivity).getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        // The primary colour from the theme is used to tint the toolbar navigation icon.
        val typedValue = TypedValue()
        if (context != null && context!!.getTheme() != null) context!!.getTheme()
                .resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val colorIcon = typedValue.data
        requireView()!!.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_category)
        val toolbar = requireView()!!.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            val drawable = toolbar.navigationIcon
            if (drawable != null) drawable.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
        }
        // Only action_add does anything, and every menu click is reported as handled by returning
        // true.
        requireView()!!.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                if (menuItem.getItemId() == R.id.action_add) {
                    // A new DataCategory gets the current tab type (0 if none is set yet). It is
                    // passed to CategoryEditFragment through whichever of the two known host
                    // activities is showing this fragment; any other host does nothing.
                    val data = DataCategory()
                    data.setType(type ?: 0)
                    if (activity is MainActivity) {
                        (activity as MainActivity).nextScreen(CategoryEditFragment.newInstance(type ?: 0, data))
                    } else if (activity is CalendarInputActivity) {
                        (activity as CalendarInputActivity).nextScreen(CategoryEditFragment.newInstance(type ?: 0, data))
                    }
                }
                return true
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here makes a host without OnFragmentInteractionListener fail as soon as the
        // fragment is attached.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Adds the menu to the action bar, tints the add icon with colorPrimary and hides action_save
     * if the menu contains it.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_category, menu)
        super.onCreateOptionsMenu(menu, inflater)
        val typedValue = TypedValue()
        context!!.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val colorIcon = typedValue.data
        val menuAdd = menu.findItem(R.id.action_add)
        menuAdd.getIcon().setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
        val menuSave = menu.findItem(R.id.action_save)
        if (menuSave != null) menuSave.setVisible(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // The up arrow enabled in onViewCreated asks the host to go back; the super result is
            // returned either way.
            android.R.id.home -> {
                if (activity is MainActivity) {
                    (activity as MainActivity).backScreen()
                } else if (activity is CalendarInputActivity) {
                    (activity as CalendarInputActivity).backScreen()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each call stores the type and replaces the child in layoutMain with a new
     * CategoryListFragment, so switching tabs builds a fresh list rather than reusing the previous
     * one.
     */
    private fun setFragment(type: Int) {
        this.type = type
        categoryFragment = CategoryListFragment.newInstance(type) as CategoryListFragment
        childFragmentManager.beginTransaction().replace(R.id.layoutMain, categoryFragment!!, "").commit()
    }

    override fun onResume() {
        // The host's ads area is hidden every time this screen resumes.
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity?)?.showOrHideAdsLayout(View.GONE)
        } else if (activity is CalendarInputActivity) {
            (activity as CalendarInputActivity?)?.showOrHideAdsLayout(View.GONE)
        }
    }

    companion object {
        private val ARG_TYPE: String = "type"
        /**
         * Without ARG_TYPE the screen opens on the type 0 tab, since getInt falls back to 0.
         */
        fun newInstance(): CategoryMainFragment {
            val fragment: CategoryMainFragment = CategoryMainFragment()
            val args: Bundle = Bundle()
            fragment.setArguments(args)
            return fragment
        }

        /**
         * Only type 1 opens buttonInc. Any other value, such as 2, is stored first, but the
         * buttonExp click that follows resets type to 0.
         */
        fun newInstance(type: Int): CategoryMainFragment {
            val fragment: CategoryMainFragment = CategoryMainFragment()
            val args: Bundle = Bundle()
            args.putInt(ARG_TYPE, type)
            fragment.setArguments(args)
            return fragment
        }
    }
}
