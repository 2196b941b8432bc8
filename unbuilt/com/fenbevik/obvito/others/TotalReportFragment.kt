/*
 * Shows a summary of all recorded income and expense, their difference, a saved opening balance
 * and the resulting cumulative total, each beside a currency unit label. onCreateView inflates the
 * layout, onViewCreated makes its toolbar the action bar with an up arrow, and onActivityCreated
 * then computes the amounts, writes them into the view and tints that arrow. Unit labels are
 * refreshed on every onResume. The up arrow returns through MainActivity.backScreen, and the
 * bottom navigation is hidden while this screen is shown.
 */
package com.fenbevik.obvito.others

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.getColorIcon
import com.fenbevik.obvito.getNumberFormatCurrency
import com.fenbevik.obvito.getUnitCurrency

/**
 * A simple [Fragment] subclass.
 * Use the [TotalReportFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TotalReportFragment : BaseFragment() {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment TotalReportFragment.
         */
        fun newInstance() = TotalReportFragment().apply {
            // Starts with an empty bundle; the fragment takes no parameters.
            arguments = Bundle()
        }
    }

    /**
     * Banner ad view that is paused and resumed with the fragment; each call on it is null-safe.
     */
    private var mAdmobView: AdView? = null
    private var mIsAdTest = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {

        }
    }

    /**
     * Runs after onViewCreated, so requireView() succeeds here; amounts are computed once per
     * activity creation, not again on resume.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? MainActivity)?.showBottomNavigation(false)

        // 1 = income, 0 = expense
        val income = Utils.getSumAmount(context, 1)
        val expense = Utils.getSumAmount(context, 0)
        // Net of all recorded amounts; for example, income 500 and expense 200 give 300.
        val total = income - expense
        // Stays 0 when no initial_balance setting has been saved.
        var carryover : Long = 0
        val carryOverTemp = Utils.loadSetting(activity as Context?, "initial_balance")
        if (carryOverTemp != null) carryover = carryOverTemp as Long
        // Adds the saved opening balance to the net; with a carryover of 100 the example above
        // gives 400.
        val cumulativeTotal = total + carryover
        val fragmentContext = context
        requireView().apply {
            // If the fragment has no context, the let block is skipped and the field is set to
            // null, leaving it empty.
            findViewById<TextView>(R.id.textIncome).text = fragmentContext?.let { getNumberFormatCurrency(it, income) }
            findViewById<TextView>(R.id.textExpense).text = fragmentContext?.let { getNumberFormatCurrency(it, expense) }
            findViewById<TextView>(R.id.textTotal).text = fragmentContext?.let { getNumberFormatCurrency(it, total) }
            findViewById<TextView>(R.id.textCarryover).text = fragmentContext?.let { getNumberFormatCurrency(it, carryover) }
            findViewById<TextView>(R.id.textComulative).text = fragmentContext?.let { getNumberFormatCurrency(it, cumulativeTotal) }
        }

        // Tints the up arrow enabled in onViewCreated; SRC_IN keeps the icon's shape and replaces
        // its colors, and the step is skipped if the toolbar has no navigation icon.
        context?.also {
            val color = getColorIcon(it)
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
            val drawableSetting = toolbar.navigationIcon
            drawableSetting?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_total_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed for onOptionsItemSelected to receive the up-arrow click.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity?)!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()

        // Labels are reset on each resume so that a currency changed elsewhere shows on return,
        // while the amounts are formatted only in onActivityCreated.
        this.setUnitCurrency()

        mAdmobView?.apply { resume() }

        this.checkShowAd()
    }

    private fun setUnitCurrency() {
        val fragmentContext = context
        requireView().apply {
            findViewById<TextView>(R.id.txtIncomeUnit).text = fragmentContext?.let { getUnitCurrency(it) }
            findViewById<TextView>(R.id.txtExpensesUnit).text = fragmentContext?.let { getUnitCurrency(it) }
            findViewById<TextView>(R.id.txtTotalUnit).text = fragmentContext?.let { getUnitCurrency(it) }
            findViewById<TextView>(R.id.txtCarryOverUnit).text = fragmentContext?.let { getUnitCurrency(it) }
            findViewById<TextView>(R.id.txtComulativeUnit).text = fragmentContext?.let { getUnitCurrency(it) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the banner in step with the resume() call in onResume.
        mAdmobView?.apply { pause() }
    }

    /**
     * Handles only the up arrow by going back through MainActivity, then returns the superclass
     * result instead of true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            (android.R.id.home) -> {
                (activity as MainActivity?)!!.backScreen()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
