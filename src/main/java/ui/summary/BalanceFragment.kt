/*
 * Shows a money summary screen. On view creation it sums stored amounts for two type codes through
 * AppUtils.helper, subtracts them, adds a stored initial balance and writes the formatted results
 * into the binding's text views. Each resume writes the currency symbol into a second group of
 * views and calls refreshOnResume from the base class. binding is set in onCreateView, which must
 * run before onViewCreated and onResume read it.
 */
package ui.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.dialogs.AppUtils
import app.ui.base.BaseFragment2
import app.ui.binding.DetailSummaryBinding
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.ui.main.MainActivity

class BalanceFragment : BaseFragment2() {
    private lateinit var binding: DetailSummaryBinding

    private fun showAccountName() {
        // Returns quietly when the fragment has no context or no symbol is found, leaving the text
        // views as they were.
        val currencySymbol = (context ?: return).getCurrencySymbol() ?: return
        val textViews = listOf(binding.dateLabel, binding.balanceValue, binding.dateValue, binding.expenseValue, binding.balanceLabel)
        textViews.forEach { it.text = currencySymbol }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DetailSummaryBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The up arrow also asks MainActivity to refresh, and the item still goes to super, so the
     * base class decides the return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            (activity as MainActivity).refreshFragment()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        showAccountName()
        refreshOnResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        (activity as? MainActivity)?.setNavigationVisible(false)

        // Retrieve the sums and subtract
        val sumIncome = AppUtils.helper.sumAmountByType(context, 1)
        val sumExpend = AppUtils.helper.sumAmountByType(context, 0)
        // For example, 500 from type 1 and 200 from type 0 give 300.
        val newSumBalance = sumIncome - sumExpend

        // A missing setting, or one that is not a Long, counts as 0. With 100 stored, the total in
        // the earlier example becomes 400.
        val initialBalance = AppUtils.helper.getSetting(activity, "initial_balance") as? Long ?: 0L

        // When the fragment is detached, context is null and the text is set to null.
        binding.incomeValue.text = context?.let { it.formatCurrency(sumIncome) }
        binding.incomeLabel.text = context?.let { it.formatCurrency(sumExpend) }
        binding.expenseLabel.text = context?.let { it.formatCurrency(newSumBalance) }
        binding.totalLabel.text = context?.let { it.formatCurrency(initialBalance) }
        binding.totalValue.text = context?.let { it.formatCurrency(newSumBalance + initialBalance) }

        // SRC_IN tints the up icon with the accent color and keeps its shape. If the toolbar has
        // no navigation icon, this is skipped.
        binding.toolbar.navigationIcon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                binding.toolbar.context.getAccentColor(), BlendModeCompat.SRC_IN
            )
        )
    }

    companion object {
        /**
         * Creates a [BalanceFragment] with an empty arguments bundle.
         */
        fun newInstance(): BalanceFragment {
            val newFragment = BalanceFragment()
            newFragment.arguments = Bundle()
            return newFragment
        }
    }
}
