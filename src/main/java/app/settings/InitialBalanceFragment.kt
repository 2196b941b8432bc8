/*
 * Lets the user edit the stored "initial_balance" setting as a currency-formatted amount, and
 * saves it when the fragment pauses. onViewCreated loads and formats the current value, attaches a
 * TextWatcher that reformats every edit, then registers a window-insets listener that reacts to
 * the soft keyboard. Both listeners write through setBalanceText, which also moves the caret to
 * the end. The insets listener sits on the activity's decor view, so onDestroyView removes it.
 */
package app.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.dialogs.AppUtils
import app.ui.base.BaseFragment2
import app.ui.binding.SearchBarBinding
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.ui.main.MainActivity

class InitialBalanceFragment : BaseFragment2() {

    private lateinit var binding: SearchBarBinding
    /**
     * Kept in a field so the watcher can detach and reattach itself around its own text rewrite.
     */
    private var balanceWatcher: TextWatcher? = null

    companion object {
        fun newInstance(): InitialBalanceFragment {
            return InitialBalanceFragment()
        }
    }

    private fun setupViews() {
        (activity as? MainActivity)?.let { activity ->
            activity.setNavigationVisible(false)
            activity.setSupportActionBar(binding.toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        setHasOptionsMenu(true)

        binding.titleText.text = context?.getCurrencySymbol()
        val initialBalance = AppUtils.helper.getSetting(activity, "initial_balance")

        // The stored setting is turned into a Double through its string form before it is
        // formatted.
        binding.searchInput.setText(context?.formatCurrency(initialBalance.toString().toDouble()))
        context?.let { context ->
            val color = context.getAccentColor()
            binding.toolbar.navigationIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
        }
    }

    private fun setBalanceText(text: String) {
        binding.searchInput.setText(text)
        binding.searchInput.setSelection(binding.searchInput.text?.length ?: 0)
    }

    private fun clearZeroBalance() {
        val intValue = binding.searchInput.editableText.toString().trim()
        // Clears a bare zero so the user can type without deleting it first; the watcher ignores
        // the empty text because nothing is left to parse.
        if (intValue == "0" || intValue == "0.00") {
            setBalanceText("")
        }
    }

    private fun addBalanceWatcher() {
        // Last accepted number, shared by every call of this watcher; it stays 0 until a valid
        // value is typed.
        var changedNumber: Long = 0
        balanceWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, before: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Separators are removed so the formatted text reads as one integer, e.g.
                // "1,234.50" becomes "123450".
                var intValue = text?.toString()?.replace(",", "")?.replace(".", "")

                // A lone "-" becomes "0", so typing the sign first still gives a number.
                if (intValue?.contains("-") == true && intValue.length < 2)
                {
                    intValue = "0"
                }

                if (!intValue.isNullOrEmpty())
                {
                    // Detached while rewriting the text; otherwise setBalanceText would fire this
                    // watcher again from inside itself.
                    binding.searchInput.removeTextChangedListener(balanceWatcher)
                    // Text that does not parse, or falls outside ±999999999999, keeps the previous
                    // number, so the field reverts to the last accepted amount.
                    changedNumber = if (intValue.toLongOrNull() in -999999999999..999999999999) {
                        intValue.toLong()
                    }
                    else {
                        changedNumber
                    }

                    context?.let { context ->
                        context.formatCurrency(changedNumber.toDouble())?.let {
                            setBalanceText(it)
                        }
                    }

                    binding.searchInput.addTextChangedListener(balanceWatcher)
                }
            }

            override fun afterTextChanged(text: Editable?) {}
        }

        binding.searchInput.addTextChangedListener(balanceWatcher)
    }


    private fun registerInsetsListener() {
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().window.decorView) { view, insets ->
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                clearZeroBalance()
            }
            else {
                // When the keyboard hides, an emptied field is refilled with "0"; this setText
                // also passes through the watcher, which reformats it.
                val value = binding.searchInput.editableText.toString().trim()
                setBalanceText(if (value == "") "0" else value)
            }

            // Hands the insets on so the default handling still runs.
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = SearchBarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            (activity as MainActivity).refreshFragment()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        //入力値の更新をデータに反映する
        val balance = AppUtils.helper.parseNumber(binding.searchInput.text.toString().replace(",", "").replace(".", ""))
        // Applies the same separator stripping as the watcher before the helper parses the text.
        AppUtils.helper.setSetting(activity, "initial_balance", balance)
    }

    override fun onDestroyView() {
        // The listener refers to this view's binding, so it must not stay on the decor view after
        // the view is destroyed.
        activity?.window?.decorView?.let { ViewCompat.setOnApplyWindowInsetsListener(it, null) }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The saved value is shown before the watcher is attached, so loading it is not
        // reprocessed by the watcher.
        setupViews()
        addBalanceWatcher()
        registerInsetsListener()
    }
}
