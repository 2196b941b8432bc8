/*
 * Provides a calculator keypad fragment that edits the number in a single EditText passed to
 * newInstance. showKeyBoardLayoutFirstTime adds it over the activity's content view, and it
 * removes itself when that field loses focus. Every key press goes through onClick, which updates
 * two operand strings, an operator and a mode, then writes the active operand back into the field.
 * A TextWatcher reformats each change through getNumberFormatCurrency, so stored operands strip
 * commas and dots before parsing. A global layout listener places the control bar above either
 * this keypad or the system keyboard, chosen by a preference flag that the switch icon toggles.
 */
package com.fenbevik.obvito

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity

/**
 * Implements View.OnClickListener so one onClick handles all eighteen keys registered in
 * onActivityCreated.
 */
class CalculatorKeyboardFragment : BaseFragment(), View.OnClickListener {
    // current number of first calculate number
    private var mFirstNumber: String = DEFAULT_VALUE

    // current number of second calculate number
    private var mSecondNumber: String = DEFAULT_VALUE

    // current operator
    private var mCurrentOperator: String? = null

    // current mode of keyboard
    private var mCurrentMode: Int = INPUT_NUMBER_MODE

    /**
     * Kept as a field so removeAllKeyBoard and the watcher itself can detach exactly this
     * instance.
     */
    private var mTextWatcher: TextWatcher? = null

    /**
     * Null means no listener is registered; initKeyBoardListener adds one only while this is null,
     * and onDestroyView removes it and nulls it again.
     */
    private var observer: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Receives the keypad layout's on-screen y position on every global layout pass.
     */
    internal var mListener: IOnKeyBoardShowListener? = null

    /**
     * Set only by newInstance and nulled by removeAllKeyBoard; after that every field operation
     * here is skipped through the safe calls.
     */
    private var mFocusingEditText: EditText? = null

    /**
     * Taken from the edit text in newInstance and nulled on removal, after which
     * isShowSystemKeyboard returns false and getHeightOfHomeBar returns 0.
     */
    private var mContext: Context? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        orderKeyboard()
        // Seeds the first operand from the shown text with separators stripped, e.g. "1,234"
        // becomes "1234", so the first digit or operator builds on the visible value.
        mFirstNumber = getTextToFocusingEditText().replace(",", "").replace(".", "")
        arrayOf<TextView>(
            requireView().findViewById(R.id.button0),
            requireView().findViewById(R.id.button1),
            requireView().findViewById(R.id.button2),
            requireView().findViewById(R.id.button3),
            requireView().findViewById(R.id.button4),
            requireView().findViewById(R.id.button5),
            requireView().findViewById(R.id.button6),
            requireView().findViewById(R.id.button7),
            requireView().findViewById(R.id.button8),
            requireView().findViewById(R.id.button9),
            requireView().findViewById(R.id.button00),
            requireView().findViewById(R.id.buttonPlus),
            requireView().findViewById(R.id.buttonMinus),
            requireView().findViewById(R.id.buttonMulti),
            requireView().findViewById(R.id.buttonDiv),
            requireView().findViewById(R.id.buttonDel),
            requireView().findViewById(R.id.buttonAC),
            requireView().findViewById(R.id.buttonOK)
        ).forEach { it.setOnClickListener(this) }
        initListener()

        // Resolves colorSecondary from the theme to tint the switch icon and the done label.
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(R.attr.colorSecondary, typedValue, true)

        requireView().findViewById<ImageView>(R.id.imvChangeKeyboard).setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<TextView>(R.id.tvDoneAboveKeyboard).setTextColor(typedValue.data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching, because the fragment manager places the view into
        // android.R.id.content.
        return inflater.inflate(R.layout.fragment_calc, container, false)
    }

    override fun onDestroyView() {
        // Removes the listener from the same root view it was added to; nulling it lets a
        // recreated view register a fresh one.
        observer?.let {
            activity?.findViewById<ViewGroup>(android.R.id.content)?.rootView
                ?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        observer = null
        super.onDestroyView()
    }

    /**
     * Appends the key text to whichever operand is active. resetCurrentValue runs first, so an
     * operand emptied by Del becomes "0" before concatenation. A digit that would push the value
     * past MIN_VALUE..MAX_VALUE is dropped and the operand keeps its previous value.
     */
    private fun onInputNumberClick(v: CharSequence) {
        resetCurrentValue()
        if (isCalculatingMode()) {
            val temp = roundStringToNumber("$mSecondNumber$v")
            mSecondNumber = if (MIN_VALUE > temp.toLong() || MAX_VALUE < temp.toLong()) mSecondNumber else temp
        } else {
            val temp = roundStringToNumber("$mFirstNumber$v")
            mFirstNumber = if (MIN_VALUE > temp.toLong() || MAX_VALUE < temp.toLong()) mFirstNumber else temp
        }
    }

    /**
     * Round-tripping through Long drops leading zeros, e.g. "0" + "7" gives "7" and "05" + "00"
     * gives "500".
     */
    private fun roundStringToNumber(string: String): String {
        return string.toLong().toString()
    }

    /**
     * The operator and OK branches return early and write the field themselves; Del, AC and digit
     * presses fall through to the final write.
     */
    override fun onClick(v: View) {
        when (v) {
            requireView().findViewById<TextView>(R.id.buttonPlus),
            requireView().findViewById<TextView>(R.id.buttonMinus),
            requireView().findViewById<TextView>(R.id.buttonMulti),
            requireView().findViewById<TextView>(R.id.buttonDiv) -> {

                // A second operator chains the pending operation, e.g. 5 + 3 then × first computes
                // 8, and × then applies to 8.
                if (isCalculatingMode()) {
                    calculate()
                } else {
                    // Otherwise the first operand is re-read from the field, so a value typed or
                    // formatted elsewhere is picked up.
                    mFirstNumber = getTextToFocusingEditText().replace(",", "")
                        .replace(".", "")
                }
                // OK shows "=" while an operator is pending; reset restores OK_TEXT.
                requireView().findViewById<TextView>(R.id.buttonOK).text = "="
                mCurrentMode = CALCULATING_MODE
                mCurrentOperator = when (v) {
                    requireView().findViewById<TextView>(R.id.buttonPlus) -> PLUS_OPERATOR
                    requireView().findViewById<TextView>(R.id.buttonMinus) -> MINUS_OPERATOR
                    requireView().findViewById<TextView>(R.id.buttonMulti) -> MULTI_OPERATOR
                    else -> DIV_OPERATOR
                }

                // All four operator keys are cleared first, so only the pressed one stays
                // highlighted.
                when (v) {
                    requireView().findViewById<TextView>(R.id.buttonPlus) -> {
                        setBgColorButtonCalculatorDefault()
                        setBgColorForButton(
                            requireView().findViewById(R.id.buttonPlus),
                            R.drawable.background_keyboard_custom_color
                        )
                    }
                    requireView().findViewById<TextView>(R.id.buttonMinus) -> {
                        setBgColorButtonCalculatorDefault()
                        setBgColorForButton(
                            requireView().findViewById(R.id.buttonMinus),
                            R.drawable.background_keyboard_custom_color
                        )
                    }
                    requireView().findViewById<TextView>(R.id.buttonMulti) -> {
                        setBgColorButtonCalculatorDefault()
                        setBgColorForButton(
                            requireView().findViewById(R.id.buttonMulti),
                            R.drawable.background_keyboard_custom_color
                        )
                    }
                    else -> {
                        setBgColorButtonCalculatorDefault()
                        setBgColorForButton(
                            requireView().findViewById(R.id.buttonDiv),
                            R.drawable.background_keyboard_custom_color
                        )
                    }
                }

                // Shows the first operand, which is the running result after chaining, until
                // digits of the second operand arrive.
                setTextToFocusingEditText(mFirstNumber)
                return
            }
            requireView().findViewById<TextView>(R.id.buttonDel) -> {
                // Removes the last character of the active operand. An already empty operand
                // returns without touching the field. Deleting the only digit writes "" to the
                // field, and resetCurrentValue turns it back into "0" on the next digit or
                // calculation.
                if (isCalculatingMode()) {
                    if (mSecondNumber.isEmpty()) {
                        return
                    }
                    mSecondNumber = mSecondNumber.substring(0, mSecondNumber.length - 1)
                } else {
                    if (mFirstNumber.isEmpty()) {
                        return
                    }
                    mFirstNumber = mFirstNumber.substring(0, mFirstNumber.length - 1)
                }
            }
            requireView().findViewById<TextView>(R.id.buttonAC) -> {
                // reset sets mFirstNumber to "0", and the following assignment replaces it with ""
                // so the field is blanked by the final write in input mode.
                setBgColorButtonCalculatorDefault()
                reset()
                mFirstNumber = ""
            }
            requireView().findViewById<TextView>(R.id.buttonOK) -> {
                setBgColorButtonCalculatorDefault()
                // Finishes the calculation and shows the result, then resets the first operand to
                // "0". A following digit therefore starts a new number, while a following operator
                // re-reads the shown result from the field.
                if (isCalculatingMode()) {
                    calculate()
                    setTextToFocusingEditText(mFirstNumber)
                    mFirstNumber = DEFAULT_VALUE
                } else {
                    // In input mode OK acts like the done label, clearing focus and so closing the
                    // keyboard.
                    requireView().findViewById<TextView>(R.id.tvDoneAboveKeyboard).performClick()
                }
                return
            }
            else -> {
                // Any other registered view counts as a digit key and contributes its label, so
                // "00" appends two zeros and keys relabeled by orderKeyboard enter the digit they
                // show.
                val text = (v as? TextView)?.text ?: DEFAULT_VALUE
                onInputNumberClick(text)
            }
        }
        // Del, AC and digit presses end here by showing the operand being edited.
        setTextToFocusingEditText(if (isCalculatingMode()) mSecondNumber else mFirstNumber)
    }

    /**
     * Works in Long on separator-free operands, stores the result as the first operand and clears
     * the rest through reset(false), which switches back to input mode.
     */
    private fun calculate() {
        resetCurrentValue()
        var temp = 0L
        val firstNum = mFirstNumber.replace(",", "").replace(".", "").toLong()
        val secondNum = mSecondNumber.replace(",", "").replace(".", "").toLong()
        when (mCurrentOperator) {
            PLUS_OPERATOR -> temp = firstNum.plus(secondNum)
            MINUS_OPERATOR -> temp = firstNum.minus(secondNum)
            // The product is checked in Double first so an overflowing Long product never gets
            // used, e.g. 1,000,000 × 10,000,000 = 1e13 exceeds MAX_VALUE and yields MAX_VALUE.
            MULTI_OPERATOR -> temp = firstNum.toDouble().times(secondNum).let {
                if (it > MAX_VALUE) MAX_VALUE else if (it < MIN_VALUE) MIN_VALUE else firstNum.times(secondNum)
            }
            // Long division truncates toward zero, e.g. 7 / 2 = 3 and -7 / 2 = -3; a zero divisor
            // yields 0.
            DIV_OPERATOR -> temp = if (secondNum == 0L) 0L else firstNum.div(secondNum)
        }
        // Clamps sums and differences, e.g. 999,999,999,999 + 1 becomes MAX_VALUE.
        if (MIN_VALUE > temp || MAX_VALUE < temp) {
            temp = if (temp < MIN_VALUE) MIN_VALUE else MAX_VALUE
        }
        mFirstNumber = temp.toString()
        reset(false)
    }

    /**
     * An empty second operand becomes "0", and so does an empty first operand.
     */
    private fun resetCurrentValue() {
        if (mSecondNumber.isEmpty()) {
            mSecondNumber = DEFAULT_VALUE
        }
        if (mFirstNumber.isEmpty()) {
            mFirstNumber = DEFAULT_VALUE
        }
    }

    private fun isCalculatingMode() = mCurrentMode == CALCULATING_MODE

    /**
     * The default clears the first operand too; calculate passes false so its result survives.
     */
    private fun reset(isResetAll: Boolean = true) {
        if (isResetAll) {
            mFirstNumber = DEFAULT_VALUE
        }
        mSecondNumber = DEFAULT_VALUE
        mCurrentOperator = null
        mCurrentMode = INPUT_NUMBER_MODE
        requireView().findViewById<TextView>(R.id.buttonOK).text = OK_TEXT
    }

    /**
     * Restores the plain background on all four operator keys.
     */
    private fun setBgColorButtonCalculatorDefault() {
        setBgColorForButton(
            requireView().findViewById(R.id.buttonPlus),
            R.drawable.background_key_keyboard_custom
        )
        setBgColorForButton(
            requireView().findViewById(R.id.buttonMinus),
            R.drawable.background_key_keyboard_custom
        )
        setBgColorForButton(
            requireView().findViewById(R.id.buttonDiv),
            R.drawable.background_key_keyboard_custom
        )
        setBgColorForButton(
            requireView().findViewById(R.id.buttonMulti),
            R.drawable.background_key_keyboard_custom
        )
    }

    private fun setBgColorForButton(textView: TextView, drawable: Int) {
        textView.setBackgroundResource(drawable)
    }

    /**
     * Wires the control bar first, then the layout listener, the text watcher, and the focus and
     * editor-action listeners on the field.
     */
    private fun initListener() {
        requireView().findViewById<View>(R.id.controlKeyboard)?.apply {

            findViewById<TextView>(R.id.tvDoneAboveKeyboard).setOnClickListener {
                handleKeyBoard(false)
            }

            // The tax cards are shown and wired only when R.string.locale equals
            // Languages.JP.country; otherwise they keep the visibility set in the layout.
            if (getString(R.string.locale) == Languages.JP.country) {
                findViewById<CardView>(R.id.cvTax10Percent).setOnClickListener {
                    calculateTax(10)
                }
                findViewById<CardView>(R.id.cvTax8Percent).setOnClickListener {
                    calculateTax(8)
                }
                findViewById<CardView>(R.id.cvTax10Percent).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvTax8Percent).visibility = View.VISIBLE
                this@CalculatorKeyboardFragment.context?.getColorWithAttr(R.attr.colorSecondary)?.let { color ->
                    findViewById<CardView>(R.id.cvTax10Percent).setCardBackgroundColor(color)
                    findViewById<CardView>(R.id.cvTax8Percent).setCardBackgroundColor(color)
                    findViewById<TextView>(R.id.tvTax10Percent).setTextColor(color)
                    findViewById<TextView>(R.id.tvTax8Percent).setTextColor(color)
                }
            }

            findViewById<ImageView>(R.id.imvChangeKeyboard).setOnClickListener {
                switchKeyBoard()
            }
        }
        initKeyBoardListener()
        initTextWatcher()
        // Losing focus tears the whole keyboard down; gaining focus does nothing here.
        mFocusingEditText?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            when (hasFocus) {
                false -> {
                    removeAllKeyBoard()
                }
                else -> {
                }
            }
        }
        // Done clears focus and returns false so the default handling still runs; every other
        // action is consumed by returning true.
        mFocusingEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handleKeyBoard(false)
                return@setOnEditorActionListener false
            }
            true
        }
    }

    /**
     * Finishes any pending calculation through the OK key, then multiplies the shown value by 1 +
     * percent / 100 and truncates, e.g. 1000 at 10 gives 1100 and 999 at 8 gives 1078.92, so 1078.
     * A blank or "0" field is ignored, and an out-of-range result leaves the value unchanged.
     */
    private fun calculateTax(taxPercent: Int) {
        if (isCalculatingMode()) {
            requireView().findViewById<TextView>(R.id.buttonOK).performClick()
        }
        val value = getTextToFocusingEditText().replace(",", "").replace(".", "")
        if (value.isNotEmpty() && value != DEFAULT_VALUE) {
            val temp = (value.toDouble().times(1 + taxPercent.toDouble().div(100))).toLong()
            mFirstNumber =
                if (MIN_VALUE > temp || MAX_VALUE < temp) mFirstNumber else temp.toString()
            setTextToFocusingEditText(mFirstNumber)
        }
    }

    /**
     * isTouch turns true once the system keyboard has a height. A later height of 0 means the
     * keyboard was dismissed, so focus is cleared and the keypad closes. Before the system
     * keyboard first appears, a zero height closes nothing.
     */
    private fun initKeyBoardListener() {
        val activityRootView =
            (mContext as? FragmentActivity)?.findViewById<ViewGroup>(android.R.id.content)?.rootView
        var isTouch = false
        activityRootView?.run {
            if (observer == null) {
                observer = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val location = IntArray(2)
                        requireView().findViewById<ConstraintLayout>(R.id.parentLayoutKeyBoard)
                            ?.getLocationOnScreen(location)
                        // When the layout cannot be found, location stays {0, 0} and the listener
                        // still receives 0.
                        mListener?.onKeyBoardShow(margin = location.last())
                        requireView().findViewById<ConstraintLayout>(R.id.parentLayoutKeyBoard)
                            ?: return
                        if (isShowSystemKeyboard()) {
                            val heightDiff = getHeightOfKeyBoard(this@run)

                            if (heightDiff <= 0 && isTouch) {
                                handleKeyBoard(false)
                            }
                            if (heightDiff > 0) {
                                isTouch = true
                            }
                            // The control bar sits on the system keyboard, lowered by the
                            // navigation bar height from getHeightOfHomeBar.
                            setPositionForControlLayoutKeyBoard(
                                marginBottom = (heightDiff - getHeightOfHomeBar())
                            )
                        } else {
                            // In custom mode the keypad is made visible and the control bar is
                            // raised by its height, or 0 if the keypad layout is missing.
                            isTouch = false
                            requireView().findViewById<LinearLayout>(R.id.layoutKeyBoard)?.run {
                                visibility = View.VISIBLE
                            }
                            setPositionForControlLayoutKeyBoard(
                                marginBottom = requireView()
                                    .findViewById<LinearLayout>(R.id.layoutKeyBoard)?.height ?: 0
                            )
                        }
                    }
                }
                viewTreeObserver.addOnGlobalLayoutListener(observer)
            }
        }
    }

    /**
     * Returns the screen height minus the bottom of the visible frame, counting only heights above
     * 15% as a keyboard. E.g. on a 2000 px screen, a bottom of 1900 leaves 100, under 300, so 0; a
     * bottom of 1200 returns 800.
     */
    internal fun getHeightOfKeyBoard(rootView: View): Int {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val screenHeight = rootView.rootView.height
        val keypadHeight = screenHeight - r.bottom

        return if (keypadHeight > screenHeight * 0.15) {
            keypadHeight
        } else 0
    }

    /**
     * Returns the system navigation_bar_height dimension only when the device has neither a
     * hardware back key nor a permanent menu key and the resource exists; otherwise returns 0.
     */
    internal fun getHeightOfHomeBar(): Int {
        mContext ?: return 0
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val hasBackKey =
            KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        val hasMenuKey = ViewConfiguration.get(context!!).hasPermanentMenuKey()
        return when {
            !hasMenuKey && !hasBackKey && id > 0 -> resources.getDimensionPixelSize(
                id
            )
            else -> 0
        }
    }

    /**
     * Returns false when mContext is null or the flag was never stored.
     */
    internal fun isShowSystemKeyboard(): Boolean {
        return mContext?.let {
            PrefUtils.getInstance(it).getValue(
                "IS_SHOW_SYSTEM_KEYBOARD",
                false
            )
        } ?: false
    }

    /**
     * Flips the stored flag, reads it back to show the matching keyboard, then drops any pending
     * calculation and reseeds the first operand from the field.
     */
    private fun switchKeyBoard() {
        mContext?.let {
            PrefUtils.getInstance(it).putValue("IS_SHOW_SYSTEM_KEYBOARD", !isShowSystemKeyboard())
            showSystemKeyBoard(isShowSystemKeyboard())
            reset()
            mFirstNumber = getTextToFocusingEditText().replace(",", "").replace(".", "")
        }
    }

    /**
     * INVISIBLE hides the custom keypad but keeps its space in the layout; VISIBLE brings it back
     * and hides the system keyboard.
     */
    private fun showSystemKeyBoard(isShowKeyBoard: Boolean) {
        val inputMethodManager =
            mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        when (isShowKeyBoard) {
            true -> {
                requireView().findViewById<LinearLayout>(R.id.layoutKeyBoard)
                    ?.run { visibility = View.INVISIBLE }
                inputMethodManager?.showSoftInput(mFocusingEditText, InputMethodManager.SHOW_IMPLICIT)
            }
            false -> {
                requireView().findViewById<LinearLayout>(R.id.layoutKeyBoard)
                    ?.run { visibility = View.VISIBLE }
                inputMethodManager?.hideSoftInputFromWindow(
                    mFocusingEditText?.windowToken,
                    0
                )
            }
        }
    }

    private fun initTextWatcher() {
        // Holds the last accepted value; out-of-range text reverts the field to it, e.g. a
        // thirteenth digit is discarded.
        var currentValue = 0L
        mTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var temp = s?.toString()?.replace(",", "")?.replace(".", "")
                // check negative value
                if (temp != null && temp.contains("-") && temp.length < 2) {
                    temp = DEFAULT_VALUE
                }

                // Empty text is left unformatted, so the field can stay blank.
                if (temp.isNullOrEmpty()) {
                    return
                }

                // The watcher detaches before rewriting the text, since setText would otherwise
                // re-enter onTextChanged, and it re-attaches afterwards.
                mFocusingEditText?.removeTextChangedListener(mTextWatcher)
                currentValue = when (MIN_VALUE > temp.toLong() || MAX_VALUE < temp.toLong()) {
                    true -> currentValue
                    else -> {
                        temp.toLong()
                    }
                }
                context?.let { context ->
                    getNumberFormatCurrency(context, currentValue)?.run {
                        setTextToFocusingEditText(this)
                    }
                }
                mFocusingEditText?.addTextChangedListener(mTextWatcher)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
        mFocusingEditText?.addTextChangedListener(mTextWatcher)
    }

    companion object {
        const val DEFAULT_VALUE = "0"
        const val PLUS_OPERATOR = "+"
        const val MINUS_OPERATOR = "-"
        const val MULTI_OPERATOR = "*"
        const val DIV_OPERATOR = "/"
        const val CALCULATING_MODE = 1
        const val INPUT_NUMBER_MODE = 0
        /**
         * Twelve nines; operands, results and tax values beyond plus or minus this are rejected or
         * clamped.
         */
        const val MAX_VALUE = 999999999999L
        const val MIN_VALUE = -999999999999L
        const val OK_TEXT = "OK"
        /**
         * Key labels that orderKeyboard swaps between the top and bottom digit rows.
         */
        const val NUMBER_SEVEN = "7"
        const val NUMBER_EIGHT = "8"
        const val NUMBER_NIGHT = "9"
        const val NUMBER_ONE = "1"
        const val NUMBER_TWO = "2"
        const val NUMBER_THREE = "3"
        /**
         * Tag used to add the fragment and later find it again in removeAllKeyBoard.
         */
        const val CALCULATOR_TAG = "CALCULATOR_TAG"

        @JvmStatic
        fun newInstance(
            focusingEditText: EditText?,
            listener: IOnKeyBoardShowListener? = null
        ): CalculatorKeyboardFragment {
            val calculator = CalculatorKeyboardFragment()
            calculator.apply {
                mFocusingEditText = focusingEditText
                mContext = focusingEditText?.context
                mListener = listener
            }
            return calculator
        }
    }

    /**
     * When IS_ORDER_CUSTOM_KEYBOARD is true, the 7-8-9 and 1-2-3 labels swap while view ids stay
     * the same; since digit presses read the label, the entered digit follows what is shown.
     */
    private fun orderKeyboard() {
        // order keyboard
        context?.let {
            val isInvert =
                PrefUtils.getInstance(it)
                    .getValue("IS_ORDER_CUSTOM_KEYBOARD", false)
            requireView().findViewById<TextView>(R.id.button7).text =
                if (isInvert) NUMBER_ONE else NUMBER_SEVEN
            requireView().findViewById<TextView>(R.id.button8).text =
                if (isInvert) NUMBER_TWO else NUMBER_EIGHT
            requireView().findViewById<TextView>(R.id.button9).text =
                if (isInvert) NUMBER_THREE else NUMBER_NIGHT
            requireView().findViewById<TextView>(R.id.button1).text =
                if (isInvert) NUMBER_SEVEN else NUMBER_ONE
            requireView().findViewById<TextView>(R.id.button2).text =
                if (isInvert) NUMBER_EIGHT else NUMBER_TWO
            requireView().findViewById<TextView>(R.id.button3).text =
                if (isInvert) NUMBER_NIGHT else NUMBER_THREE

        }
    }

    /**
     * Returns if the field already has focus, so the fragment is not added twice. Otherwise it
     * requests focus and blanks "0" or "0.00" so typing starts fresh. It then adds the fragment
     * and shows the keyboard the flag selects.
     */
    fun showKeyBoardLayoutFirstTime() {
        if (mFocusingEditText?.isFocused == true) {
            return
        }
        handleKeyBoard(true)
        val value = mFocusingEditText?.editableText.toString().trim()
        setTextToFocusingEditText(if (value == "0" || value == "0.00") "" else value)
        (mContext as? FragmentActivity)?.run {
            // commitNowAllowingStateLoss avoids an exception if the activity state is already saved.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, this@CalculatorKeyboardFragment, CALCULATOR_TAG)
                .commitNowAllowingStateLoss()
        }
        showSystemKeyBoard(isShowSystemKeyboard())
    }

    /**
     * Hides the system keyboard and writes "0" back into a blank field before detaching the
     * watcher, so that "0" still passes through formatting. It then drops the listeners, the field
     * and the context, and removes the fragment found by tag.
     */
    private fun removeAllKeyBoard() {
        (mContext as? FragmentActivity)?.run {
            val transaction = supportFragmentManager.beginTransaction()
            showSystemKeyBoard(false)
            val fragment = supportFragmentManager.findFragmentByTag(CALCULATOR_TAG)
            val parentFragment = (fragment as? CalculatorKeyboardFragment)
            mFocusingEditText?.editableText.toString().trim().run {
                setTextToFocusingEditText(if (this == "") "0" else this)
            }
            mFocusingEditText?.removeTextChangedListener(mTextWatcher)
            mFocusingEditText?.onFocusChangeListener = null
            mFocusingEditText = null
            mContext = null
            parentFragment?.run {
                transaction.remove(this).commitAllowingStateLoss()
            }
        }
    }

    internal fun setPositionForControlLayoutKeyBoard(marginBottom: Int) {
        // Clones the current constraints, changes only the bottom margin of controlKeyboard to the
        // parent's bottom, and applies them back.
        val newParams = ConstraintSet()
        newParams.clone(requireView().findViewById<ConstraintLayout>(R.id.parentLayoutKeyBoard))
        newParams.connect(
            R.id.controlKeyboard,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            marginBottom
        )
        newParams.applyTo(requireView().findViewById<ConstraintLayout>(R.id.parentLayoutKeyBoard))
    }

    fun setTextToFocusingEditText(text: String) {
        mFocusingEditText?.run {
            // setText passes through the TextWatcher, and the cursor then moves to the end of the
            // resulting text.
            setText(text)
            setSelection(mFocusingEditText?.text?.length ?: 0)
        }
    }

    private fun getTextToFocusingEditText() =
        mFocusingEditText?.editableText?.toString() ?: ""

    /**
     * true requests focus; false clears it, and the focus listener then removes the keyboard.
     */
    fun handleKeyBoard(isKeyBoardShowing: Boolean) {
        when (isKeyBoardShowing) {
            true -> {
                mFocusingEditText?.requestFocus()
            }
            false -> {
                mFocusingEditText?.clearFocus()
            }
        }
    }

    /**
     * Called with the keypad layout's on-screen y position in pixels.
     */
    interface IOnKeyBoardShowListener {
        fun onKeyBoardShow(margin: Int)
    }
}
