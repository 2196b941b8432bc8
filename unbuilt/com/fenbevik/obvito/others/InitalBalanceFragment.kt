/*
 * Lets the user edit the initial balance setting in a currency-formatted text field.
 * onActivityCreated sets up the toolbar, fills the field from the saved initial_balance value and
 * installs two listeners. A TextWatcher reformats every edit, and a global layout listener judges
 * from the visible window height whether the soft keyboard is open. When the keyboard opens, a
 * zero placeholder is cleared, and when it closes, an empty field gets 0 back. onPause writes the
 * value back to settings, and onDestroyView detaches the layout listener.
 */
package com.fenbevik.obvito.others

import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.app.AppCompatActivity

import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.getColorIcon
import com.fenbevik.obvito.getNumberFormatCurrency
import com.fenbevik.obvito.getUnitCurrency

import kotlinx.android.synthetic.main.fragment_initial_balance.*

/**
 * use the [InitalBalanceFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class InitalBalanceFragment : BaseFragment() {
    private var mParam1: Long = 0
    private var mTextWatcher: TextWatcher? = null
    // Kept together with the root view it was added to, so onDestroyView can remove it, since the
    // activity root outlives this fragment's view.
    private var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var mLayoutRootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = arguments!!.getLong(ARG_PARAM1)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? MainActivity)?.showBottomNavigation(false)
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        tvUnitBalance.text = context?.let { getUnitCurrency(it) }
        initTextWatcher()
        // Loaded after initTextWatcher has attached the watcher, so the formatted saved value also
        // passes through the watcher.
        val initialBalance = Utils.loadSetting(
            activity,
            "initial_balance"
        )
        if (initialBalance != null) {
            textBalance.setText(
                context?.let {
                    getNumberFormatCurrency(
                        it,
                        initialBalance.toString().toDouble()
                    )
                }
            )
        }
        initKeyBoardListener()

        context?.let {
            val color = getColorIcon(it)
            val upArrow = toolbar.navigationIcon
            upArrow?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    // Clears the field when it holds only the placeholder 0 or 0.00, so the user can type straight
    // away; any other text stays.
    private fun setTextToEditTextBalance() {
        val str = textBalance?.editableText.toString()

        when (str.trim()) {
            DEFAULT_VALUE,
            "0.00" -> {
                setTextToEditText("")
            }
        }
    }

    private fun initKeyBoardListener() {
        val activityRootView = requireActivity().findViewById(android.R.id.content) as ViewGroup
        val rootView = activityRootView.rootView

        context?.let {
            rootView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val r = Rect()

                        rootView.getWindowVisibleDisplayFrame(r)
                        val screenHeight = rootView.rootView.height

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        val keypadHeight = screenHeight - r.bottom

                        // A keypad taller than 15% of the screen counts as open, e.g. a 2000 px
                        // screen with r.bottom 1200 gives 800, which is more than 300.
                        if (keypadHeight > screenHeight * VALUE_SCREEN_HEIGHT) {
                            setTextToEditTextBalance()
                        } else {
                            val str = textBalance?.editableText.toString()

                            val textValue = str.trim()

                            // With the keyboard closed, an empty field is reset to 0, and any
                            // other text is set again trimmed.
                            setTextToEditText(
                                if (textValue == "") DEFAULT_VALUE
                                else textValue
                            )
                        }
                    }
                }.also { listener ->
                    mGlobalLayoutListener = listener
                    mLayoutRootView = rootView
                }
            )
        }
    }

    private fun initTextWatcher() {
        // Last accepted value, shared by every call of this watcher and starting at 0. An
        // out-of-range entry falls back to it.
        var valueFirst = 0L
        mTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                capturedText: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                var str = capturedText?.toString()

                // Grouping and decimal separators are removed so the digits parse as one whole
                // number, e.g. 1,234.5 becomes 12345.
                str = str?.replace(",", "")?.replace(".", "")

                if (str != null && str.contains("-")) {
                    // A lone minus sign is turned into 0, so toLong does not fail while a negative
                    // number is being typed.
                    if (str.length < 2) {
                        str = DEFAULT_VALUE
                    }
                }

                if (str.isNullOrEmpty()) {
                    return
                }

                // The watcher is detached while it rewrites the text, because setText would
                // otherwise call onTextChanged again and loop. It is re-added at the end.
                textBalance?.removeTextChangedListener(mTextWatcher)

                val value = str.toLong()
                // Values outside ±999999999999 are rejected and the previous accepted value is
                // shown again, so the field never holds a number longer than twelve digits.
                val resultValue =
                    if (MIN_VALUE > value || MAX_VALUE < value)
                        valueFirst
                    else
                        str.toLong()

                valueFirst = resultValue

                context?.let {
                    val str = getNumberFormatCurrency(it, valueFirst)
                    str?.let {
                        setTextToEditText(str)
                    }
                }

                textBalance?.addTextChangedListener(mTextWatcher)
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        }

        textBalance?.addTextChangedListener(mTextWatcher)
    }

    fun setTextToEditText(text: String) {
        textBalance?.setText(text)
        // Moves the cursor to the end so typing continues after the reformatted text.
        textBalance?.setSelection(textBalance?.text?.length ?: 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_initial_balance, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            (activity as MainActivity?)!!.backScreen()
        }
        // Home navigates back through MainActivity, and super is still called for every item.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Separators are stripped the same way as in the watcher before the text is turned into a
        // number and saved.
        val balance =
            Utils.toNumber(textBalance.text.toString().replace(",", "").replace(".", ""))
        Utils.saveSetting(
            activity,
            "initial_balance",
            balance
        )
    }

    override fun onDestroyView() {
        // Detaches the keyboard listener from the activity root, since a listener left attached
        // would keep running after this view is gone.
        mGlobalLayoutListener?.let {
            mLayoutRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        mGlobalLayoutListener = null
        mLayoutRootView = null
        super.onDestroyView()
    }

    companion object {

        const val VALUE_SCREEN_HEIGHT = 0.15
        const val MIN_VALUE = -999999999999L
        const val MAX_VALUE = 999999999999L
        const val DEFAULT_VALUE = "0"

        private const val ARG_PARAM1 = "param1"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment InitalBalanceFragment.
         */
        fun newInstance(param1: Long): InitalBalanceFragment {
            val fragment = InitalBalanceFragment()
            val args = Bundle()
            args.putLong(ARG_PARAM1, param1)
            fragment.arguments = args
            return fragment
        }
    }
}
