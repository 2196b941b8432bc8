/*
 * Settings screen for the analytics option. A switch stores its state under KEY_SHARE_ANALYTICS in
 * PrefUtils, and a row opens the privacy policy in the shared web view activity. The toolbar setup
 * restores the switch before any change listener is attached. The up arrow returns through
 * MainActivity.backScreen.
 */
package com.fenbevik.obvito.others

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.PrefUtils
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.getColorIcon

class AnalyticsImprovementFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initToolBar runs first so that restoring the switch state does not fire the listener
        // added in initEvents.
        initToolBar()
        initEvents()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_analytics_improvement, container, false)
    }

    /**
     * The as? cast makes this do nothing when the host is not MainActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        (activity as? MainActivity)?.showBottomNavigation(false)
        super.onActivityCreated(savedInstanceState)
    }

    private fun initEvents() {
        requireView().findViewById<LinearLayout>(R.id.layoutAnalytics).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.startCommonWebViewActivity(requireContext(), ScreenName.PrivacyPolicy.name)
            }
        })
        // Every toggle is written to the preferences at once; there is no separate save step.
        requireView().findViewById<Switch>(R.id.switchShareAnalytics).setOnCheckedChangeListener { buttonView, isChecked ->
            PrefUtils.getInstance(requireContext()).putValue("KEY_SHARE_ANALYTICS", isChecked)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow goes back through MainActivity, and default handling still runs afterwards.
        if (item.itemId == android.R.id.home) {
            (activity as MainActivity).backScreen()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolBar() {
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbarAnalytics))
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // When no value has been stored yet, sharing starts switched off.
        requireView().findViewById<Switch>(R.id.switchShareAnalytics).isChecked = PrefUtils.getInstance(requireContext()).getValue("KEY_SHARE_ANALYTICS", false)
        context?.let {
            val colorIcon = it.getColorIcon()
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbarAnalytics)
            // The up arrow enabled above gives the toolbar a navigation icon, which is tinted with
            // the theme's icon colour; if it is null, nothing is tinted.
            val icon = toolbar.navigationIcon
            icon?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
        }
    }
}
