/*
 * A numeric keypad fragment that attaches to a host EditText and edits whole-number amounts in
 * place of the system keyboard, with +, −, ×, ÷, delete, clear and, for the JP language code, 10%
 * and 8% increase keys. Callers build it with create, and show then adds it to the activity
 * content under the tag CALCULATOR_TAG. Losing focus on the field removes it again through
 * dismissCalculator. Key presses update firstValue or secondValue according to inputState, each
 * value is written back with setDisplayText, and a TextWatcher reformats it with separators. A
 * stored preference switches between this keypad and the system keyboard, and window insets drive
 * the header margin and the KeyboardListener callbacks.
 */
package calculator

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import app.ui.base.BaseFragment
import app.ui.binding.CalculatorBinding
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getSheetWidth
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.hideKeyboard
import com.fenbevik.obvito.arch.extensions.isTablet
import com.fenbevik.obvito.arch.extensions.showKeyboard
import com.fenbevik.obvito.ui.input.CalendarInputActivity
import com.fenbevik.obvito.ui.main.MainActivity
import model.AppLanguage
import preferences.PreferenceStore
import com.fenbevik.obvito.R.attr as Attrs
import com.fenbevik.obvito.R.dimen as Dimens
import com.fenbevik.obvito.R.drawable as Drawables
import com.fenbevik.obvito.R.string as Strings
/**
 * Acts as the click listener for every keypad button registered in onViewCreated.
 */
class CalculatorFragment : BaseFragment(), View.OnClickListener {

    private lateinit var binding: CalculatorBinding

    /**
     * Holds "+", "-", "*" or "/" once an operator key is pressed; null means nothing is pending,
     * and calculate then yields 0.
     */
    private var operator: String? = null
    private var inputState: Int = 0 // 0: 1番目の値を入力中, 1: 2番目の値を入力中
    /**
     * Set only through create and cleared in dismissCalculator; every use goes through ?., so
     * after dismissal field reads give "" and writes do nothing.
     */
    private var editText: EditText? = null
    private var textWatcher: TextWatcher? = null
    /**
     * Cast to FragmentActivity for the transactions in show and dismissCalculator, and used for
     * preference reads, so isSystemKeyboardEnabled returns false once this is cleared.
     */
    private var hostContext: Context? = null
    private var listener: KeyboardListener? = null
    /**
     * Set when insets report a visible IME in system-keyboard mode, so a later inset pass without
     * the IME can be recognised as the keyboard closing; toggleSystemKeyboard resets it.
     */
    private var keyboardShown = false // キーボードが表示されているかどうかを保持するフラグ
    private var insetBottom: Int = 0 // ナビゲーションバーの高さを格納
    /**
     * Starts null, so the first IME inset observed always differs and fires keyboardCallback.
     */
    private var keyboardVisible: Boolean? = null // キーボードの表示状態を管理する変数
    private var keyboardCallback: ((visible: Boolean) -> Unit)? = null // キーボード表示/非表示切替コールバック用変数
    private var focusCallback: ((hasFocus: Boolean) -> Unit)? = null // フォーカス状態コールバック
    /**
     * Last on-screen Y reported to the listener; starting at 0 means the first non-zero position
     * is always reported.
     */
    private var lastKeyboardY: Int = 0

    /**
     * Operands are kept as digit strings without separators; an empty string appears after delete,
     * clear or an empty field, and ensureNonEmpty turns it back into "0" before parsing.
     */
    private var firstValue: String = "0"
    private var secondValue: String = "0"

    companion object Factory {

        /**
         * A null editText leaves hostContext null, so show on such an instance adds nothing.
         */
        fun create(editText: EditText?, listener: KeyboardListener?): CalculatorFragment {
            val fragment = CalculatorFragment()
            fragment.editText = editText
            // The system keyboard shows only when the keypad's keyboard key asks for it.
            editText?.showSoftInputOnFocus = false
            // Taken from the field so show and dismissCalculator can reach the activity's
            // FragmentManager.
            fragment.hostContext = editText?.context
            fragment.listener = listener

            return fragment
        }
    }

    // 計算処理
    private fun calculate() {
        // Needed because "".toLong() throws NumberFormatException.
        ensureNonEmpty()

        // Commas and dots are both stripped before parsing, so "1,234" becomes 1234 and "12.50"
        // becomes 1250.
        val num1 = firstValue.replace(",", "").replace(".", "").toLong()
        val num2 = secondValue.replace(",", "").replace(".", "").toLong()
        // Multiplication goes through BigInteger and is clamped before toLong, so 999999999999 ×
        // 999999999999 cannot overflow Long and gives 999999999999; division by zero gives 0 and
        // division truncates, so 7 / 2 = 3.
        var result = when (operator) {
            "+" -> num1 + num2
            "-" -> num1 - num2
            "*" -> (num1.toBigInteger() * num2.toBigInteger()).coerceIn((-999999999999L).toBigInteger(), 999999999999L.toBigInteger()).toLong()
            "/" -> if (num2 != 0L) num1 / num2 else 0L
            else -> 0L
        }

        // Sums and differences are clamped to twelve digits, e.g. 999999999999 + 1 = 1000000000000
        // becomes 999999999999.
        result = when {
            result < -999999999999 -> -999999999999
            result >= 1000000000000 -> 999999999999
            else -> result
        }
        // The result becomes the first operand, so an operator pressed next chains from it.
        firstValue = result.toString()

        // Passing false keeps the result in firstValue while clearing secondValue, operator and
        // inputState.
        resetState(false)
    }

    // パーセント加算
    private fun addPercent(percent: Int) {
        // A pending operation is finished by simulating OK, which displays the result, so the
        // percentage is applied to that result read back from the field below.
        if (isSecondInputMode()) {
            binding.buttonOk.performClick()
        }

        // Reads the field rather than firstValue; an empty or "0" field is left unchanged.
        val text = getInputText().replace(",", "").replace(".", "")
        if (text.isNotEmpty() && text != "0") {
            val newValue = (text.toDouble() * (1 + percent.toDouble() / 100)).toLong()
            // A result outside the twelve-digit range keeps the current firstValue instead.
            val newText = if (newValue in -999999999999..999999999999) {
                newValue.toString()
            } else {
                firstValue
            }
            firstValue = newText

            setDisplayText(newText)
        }
    }

    /**
     * Returns "" when there is no field or it has no editable text.
     */
    private fun getInputText(): String {
        return editText?.editableText?.let {
            it.toString()
        } ?: ""
    }

    // Insetsリスナー登録メソッド
    private fun setupInsets() {
        // Registration only happens when the host is a FragmentActivity whose content view can be
        // found.
        val activity = hostContext as? FragmentActivity ?: return
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)?.rootView ?: return

        // The listener is set on the decor view, replacing any listener that view already had.
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().window.decorView) { view, insets ->

            // ナビゲーションバーの高さを取得
            insetBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            // The custom handling runs only in system-keyboard mode; in keypad mode the insets are
            // just passed on.
            val isShowingKeyboard = insets.isVisible(WindowInsetsCompat.Type.ime())
            if (isShowingKeyboard && isSystemKeyboardEnabled()) {
                // IS_SHOW_SYSTEM_KEYBOARDがtrueの場合だけ独自対応
                keyboardShown = true
                // 独自キーボードを非表示
                binding.keypadLayout.visibility = View.GONE

                // The header margin is the IME height minus the navigation bar, e.g. 900 − 120 =
                // 780 pixels.
                val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val currentKeyboardVisible = imeBottom > 0

                // キーボード表示/非表示状態が変化した場合、コールバック
                if (keyboardVisible != currentKeyboardVisible) {
                    keyboardVisible = currentKeyboardVisible
                    keyboardCallback?.invoke(currentKeyboardVisible)
                }

                // マージンを設定
                updateBottomMargin(imeBottom - insetBottom)

                // キーボードの高さ変化を一定時間後にチェックする処理をスケジュール
                scheduleKeyboardHeightCheck()
            } else if (keyboardShown && isSystemKeyboardEnabled()) {
                setInputFocus(false)
            }

            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }

    // ボタンのリスナーを設定
    private fun setupButtons() {
        // The header holds the close, percent and keyboard-toggle controls.
        val b = binding.header

        // 閉じるボタンのリスナーを設定
        b.textClose.setOnClickListener {
            setInputFocus(false)
        }

        // 加算ボタンの表示状態とリスナー設定
        if (getString(Strings.languageCode) == AppLanguage.JP.country) {
            b.cardPercent10.setOnClickListener { addPercent(10) }
            b.cardPercent8.setOnClickListener { addPercent(8) }
            b.cardPercent10.visibility = View.VISIBLE
            b.cardPercent8.visibility = View.VISIBLE

            // Null when the fragment has no context, in which case the colours are left as they
            // are.
            val color = context?.getThemeColor(Attrs.accentColor)
            color?.let {
                b.cardPercent10.setCardBackgroundColor(color)
                b.cardPercent8.setCardBackgroundColor(color)
                b.textPercent10.setTextColor(color)
                b.textPercent8.setTextColor(color)
            }
        }

        // キーボードボタンのリスナーを設定
        b.imageKeyboard.setOnClickListener {
            toggleSystemKeyboard()
        }

        // Both run from onViewCreated through here, so each new view registers its own insets
        // listener and watcher.
        setupInsets()
        setupTextWatcher()

        // フォーカスの変化を通知し、フォーカスが外れたら電卓を閉じる
        editText?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                focusCallback?.invoke(hasFocus)
                // Any loss of focus, whether from the close button, Done or the IME hiding,
                // removes the fragment.
                if (!hasFocus) {
                    dismissCalculator()
                }
            }

        // 「完了」ボタンを処理
        editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning false after clearing focus leaves Done to the default handling;
                // returning true marks every other action as consumed.
                setInputFocus(false)
                false
            } else {
                true
            }
        }
    }

    // テキスト変化監視メソッド
    private fun setupTextWatcher() {
        // Captured by the watcher and keeps the last in-range value, so an out-of-range entry is
        // redisplayed as the previous number.
        var calNumber = 0L  // 内部で保持する計算用の値
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var inputText = s?.toString()?.replace(",", "")?.replace(".", "")
                // A lone "-" is treated as "0".
                if (inputText?.contains("-") == true && inputText.length < 2) {
                    inputText = "0"
                }

                // Empty text is left alone, so a cleared field stays blank instead of showing 0.
                if (inputText.isNullOrEmpty()) return

                // Detached while the formatted text is written so that setText does not re-enter
                // onTextChanged; it is attached again afterwards.
                editText?.removeTextChangedListener(textWatcher)

                // -999999999999～999999999999の値の場合のみ内部計算用の値を更新
                calNumber = if (inputText.toLong() in -999999999999..999999999999) inputText.toLong()
                else calNumber

                // コンマ付きで表示するためにEditTextに設定
                context?.let { context ->
                    val formattedText = context.formatCurrency(calNumber)
                    if (formattedText != null) {
                        setDisplayText(formattedText)
                    }
                }
                editText?.addTextChangedListener(textWatcher)
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        editText?.addTextChangedListener(textWatcher)
    }

    private fun isSecondInputMode(): Boolean = inputState == 1

    /**
     * Defaults to false when the preference is unset or there is no host context.
     */
    private fun isSystemKeyboardEnabled(): Boolean {
        return hostContext?.let {
            PreferenceStore.getInstance(it).getBoolean("IS_SHOW_SYSTEM_KEYBOARD", false)
        } ?: false
    }

    // 数字追加メソッド
    private fun appendDigit(digit: CharSequence) {
        // Parsing an empty operand would throw, so empty operands are restored to "0" first.
        ensureNonEmpty()

        if (isSecondInputMode()) {
            // normalizeValue drops leading zeros, so "0" + "5" gives "5" and "12" + "00" gives
            // "1200"; a digit that would pass twelve digits is ignored by the range check.
            val newValue = normalizeValue(secondValue + digit)
            if (newValue.toLong() in -999999999999..999999999999) {
                secondValue = newValue
            }
        } else {
            val newValue = normalizeValue(firstValue + digit)
            if (newValue.toLong() in -999999999999..999999999999) {
                firstValue = newValue
            }
        }
    }

    /**
     * With IS_ORDER_CUSTOM_KEYBOARD the top and bottom rows swap labels; onClick appends the
     * button's text, so the label decides the digit entered.
     */
    private fun updateDigitLabels() {
        context?.let {
            val prefStore = PreferenceStore.getInstance(it)
            val isOrderCustomKeyboard = prefStore.getBoolean("IS_ORDER_CUSTOM_KEYBOARD", false)
            binding.button7.text = if (isOrderCustomKeyboard) "1" else "7"
            binding.button8.text = if (isOrderCustomKeyboard) "2" else "8"
            binding.button9.text = if (isOrderCustomKeyboard) "3" else "9"
            binding.button1.text = if (isOrderCustomKeyboard) "7" else "1"
            binding.button2.text = if (isOrderCustomKeyboard) "8" else "2"
            binding.button3.text = if (isOrderCustomKeyboard) "9" else "3"
        }
    }

    /**
     * The final text is written while the watcher is still attached so it is formatted, and a
     * blank field becomes "0"; only then are the watcher and references dropped and the tagged
     * fragment removed.
     */
    private fun dismissCalculator() {
        val activity = hostContext as? FragmentActivity
        if (activity != null) {
            val transaction = activity.supportFragmentManager.beginTransaction()

            editText?.let { it.hideKeyboard() }
            val fragment = activity.supportFragmentManager.findFragmentByTag("CALCULATOR_TAG")
            val calculatorFragment = fragment as? CalculatorFragment
            val text = editText?.editableText.toString().trim()
            setDisplayText(if (text == "") "0" else text)
            editText?.removeTextChangedListener(textWatcher)

            // From here on the field and preference calls in this instance do nothing; onDestroy
            // still reaches listener.
            editText = null
            hostContext = null

            // 独自キーボードを非表示にして元のレイアウトに戻す
            if (calculatorFragment != null) {
                transaction.remove(calculatorFragment).commit()
            }
        }
    }

    // 入力状態をリセット
    private fun resetState(firstReset: Boolean = true) {
        if (firstReset) {
            firstValue = "0"
        }
        secondValue = "0"
        operator = null
        inputState = 0

        // OK marks first-operand mode; onClick switches the label to "=" when an operator is
        // chosen.
        binding.buttonOk.text = "OK"
    }

    private fun ensureNonEmpty() {
        if (secondValue.isEmpty()) {
            secondValue = "0"
        }
        if (firstValue.isEmpty()) {
            firstValue = "0"
        }
    }

    // 数値として解析し、文字列に戻す（先頭の 0 を取り除く）
    private fun normalizeValue(baseValue: String): String {
        // Round-trips through Long, so "007" becomes "7" and "-05" becomes "-5".
        return baseValue.toLong().toString()
    }

    // すべてのボタンを未選択状態にする
    private fun resetOperatorBackgrounds() {
        setOperatorBackground(binding.buttonPlus, Drawables.operatorButton)
        setOperatorBackground(binding.buttonMinus, Drawables.operatorButton)
        setOperatorBackground(binding.buttonDiv, Drawables.operatorButton)
        setOperatorBackground(binding.buttonMulti, Drawables.operatorButton)
    }

    private fun setOperatorBackground(button: TextView, color: Int) {
        button.setBackgroundResource(color)
    }

    private fun scheduleKeyboardHeightCheck() {
        // The 200 ms delay lets layout settle before the position is read; location[1], the Y of
        // calculatorLayout's top, is reported only when it changes.
        binding.calculatorLayout.postDelayed({
            val location = IntArray(2)
            binding.calculatorLayout.getLocationOnScreen(location)
            if (lastKeyboardY != location.last()) {
                listener?.onKeyboardHeightChanged(location.last())
                lastKeyboardY = location.last()
            }
        }, 200)
    }

    private fun updateBottomMargin(bottomMargin: Int) {
        val params = binding.header.root.layoutParams as? ConstraintLayout.LayoutParams
        // Skipping an unchanged margin avoids re-applying constraints on every inset pass.
        if (params != null && params.bottomMargin == bottomMargin) return
        // Clones the current constraints and changes only the header's bottom-to-parent link and
        // its margin.
        ConstraintSet().apply {
            clone(binding.calculatorLayout)
            connect(binding.header.root.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomMargin)
            applyTo(binding.calculatorLayout)
        }
    }

    private fun setKeyboardVisible(visible: Boolean) {
        // ビューが生成される前は何もしない
        if (!::binding.isInitialized) return

        if (visible) {
            binding.keypadLayout.visibility = View.GONE
            editText?.let { it.showKeyboard() }
        } else {
            binding.keypadLayout.visibility = View.VISIBLE
            editText?.let { it.hideKeyboard() }

            // Posted so the keypad has been measured; its height becomes the header margin,
            // placing the header above it.
            binding.keypadLayout.post {
                updateBottomMargin(binding.keypadLayout.height)
                scheduleKeyboardHeightCheck()
            }
        }
    }

    /**
     * Flips the stored flag and re-reads it, so every later isSystemKeyboardEnabled call sees the
     * new mode; when switching to the keypad, keyboardCallback gets false because the insets
     * listener reports only in system mode.
     */
    private fun toggleSystemKeyboard() {
        keyboardShown = false

        hostContext?.let { context ->
            val prefStore = PreferenceStore.getInstance(context)

            prefStore.putBoolean("IS_SHOW_SYSTEM_KEYBOARD", !isSystemKeyboardEnabled())

            setKeyboardVisible(isSystemKeyboardEnabled())

            if (!isSystemKeyboardEnabled() && keyboardVisible == true) {
                keyboardVisible = false
                keyboardCallback?.invoke(false)
            }

            // Any pending operation is dropped, and the first operand is reloaded from the field.
            resetState()
            firstValue = getInputText().replace(",", "").replace(".", "")
        }
    }

    /**
     * Passing false is the shared close path, because clearFocus triggers the focus listener,
     * which dismisses the calculator.
     */
    fun setInputFocus(hasFocus: Boolean) {
        if (hasFocus) {
            editText?.requestFocus()
        } else {
            editText?.clearFocus()
        }
    }

    fun clearInput() {
        // The watcher returns early on empty text, so the field stays blank.
        editText?.setText("")
        resetState()
        resetOperatorBackgrounds()
    }

    fun setFocusCallback(callback: (hasFocus: Boolean) -> Unit) {
        focusCallback = callback
    }

    override fun onClick(v: View?) {
        // 演算子
        if (v == binding.buttonPlus || v == binding.buttonMinus || v == binding.buttonMulti || v == binding.buttonDiv) {
            // A pending operation is computed first, so 2 + 3 followed by × makes 5 the first
            // operand.
            if (isSecondInputMode()) {
                calculate()
            } else {
                firstValue = getInputText().replace(",", "").replace(".", "")
            }

            // From here digits go to secondValue, which starts at "0".
            binding.buttonOk.text = "="
            inputState = 1

            val color = Drawables.operatorButtonSelected
            operator = when (v) {
                binding.buttonPlus -> "+"
                binding.buttonMinus -> "-"
                binding.buttonMulti -> "*"
                else -> "/"
            }

            // 選択されたボタンの背景を変更
            if (v == binding.buttonPlus) {
                resetOperatorBackgrounds()
                setOperatorBackground(binding.buttonPlus, color)
            } else if (v == binding.buttonMinus) {
                resetOperatorBackgrounds()
                setOperatorBackground(binding.buttonMinus, color)
            } else if (v == binding.buttonMulti) {
                resetOperatorBackgrounds()
                setOperatorBackground(binding.buttonMulti, color)
            } else {
                resetOperatorBackgrounds()
                setOperatorBackground(binding.buttonDiv, color)
            }
            // The display shows the first operand, or the chained result, while the operator is
            // selected.
            setDisplayText(firstValue)
            return
        }
        // 削除ボタン押下時
        else if (v == binding.buttonDelete) {
            if (isSecondInputMode()) {
                if (secondValue.isNotEmpty()) {
                    // Removing the last character can leave "", which is shown as is and becomes
                    // "0" again at the next digit or calculation.
                    secondValue = secondValue.substring(0, secondValue.length - 1)
                } else {
                    return
                }
            } else {
                if (firstValue.isNotEmpty()) {
                    firstValue = firstValue.substring(0, firstValue.length - 1)
                } else {
                    return
                }
            }
        }
        // 「C」ボタン押下時
        else if (v == binding.buttonClear) {
            resetOperatorBackgrounds()
            resetState()
            // Left empty so the field shows blank rather than 0.
            firstValue = ""
        }
        // "=" ボタン押下時
        else if (v == binding.buttonOk) {
            resetOperatorBackgrounds()
            if (isSecondInputMode()) {
                // The result is displayed and firstValue reset to "0"; a following operator
                // rereads the displayed result from the field, while a following digit starts a
                // new number.
                calculate()
                setDisplayText(firstValue)
                firstValue = "0"
            } else {
                // With no pending operation, OK acts as the close button.
                binding.header.textClose.performClick()
            }
            return
        } else {
            // Digit keys, including the "00" key, append their label text.
            val digit: CharSequence = (v as? TextView)?.text ?: "0"
            appendDigit(digit)
        }

        // Shared tail for delete, clear and digit keys.
        setDisplayText(if (isSecondInputMode()) secondValue else firstValue)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val isSystemKeyboardEnabled = isSystemKeyboardEnabled()
        // In keypad mode, ads are hidden on the two known host activity types.
        if (!isSystemKeyboardEnabled) {
            (activity as? MainActivity)?.setAdVisibility(View.GONE)
            (activity as? CalendarInputActivity)?.setAdVisibility(View.GONE)
        }

        binding = CalculatorBinding.inflate(inflater, container, false)
        // This runs before setupButtons installs the focus listener, so focusCallback is not told
        // about it.
        setInputFocus(true)

        val text = editText?.editableText.toString().trim()
        // "0" and "0.00" are blanked so typing starts from an empty field.
        setDisplayText(if (text == "0" || text == "0.00") "" else text)

        setKeyboardVisible(isSystemKeyboardEnabled())

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both callbacks fire however the fragment was removed, and the 0 resets the listener's
        // layout.
        listener?.onKeyboardHeightChanged(0)
        listener?.onClosed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDigitLabels()
        // Seeds the first operand from the field, which may now be blank.
        firstValue = getInputText().replace(",", "").replace(".", "")

        with(binding) {
            val buttons by lazy {
                arrayOf(
                    button0,
                    button1,
                    button2,
                    button3,
                    button4,
                    button5,
                    button6,
                    button7,
                    button8,
                    button9,
                    button00,
                    buttonPlus,
                    buttonMinus,
                    buttonMulti,
                    buttonDiv,
                    buttonDelete,
                    buttonClear,
                    buttonOk
                )
            }
            // The click listener is set on every keypad button, including OK.
            buttons.forEach { it.setOnClickListener(this@CalculatorFragment) }

            // The header's bottom line is hidden on tablets.
            header.bottomLineHeaderView.visibility = if (requireContext().isTablet()) View.GONE else View.VISIBLE
        }
        setupButtons()

        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(Attrs.accentColor, typedValue, true)
        // The accent colour is resolved from the theme, and its data is used directly as a colour
        // int for the icon tint and the close text.
        binding.header.imageKeyboard.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN)
        binding.header.textClose.setTextColor(typedValue.data)

        // onConfigChanged sets this width again.
        binding.keypadLayout.layoutParams.width = requireContext().getSheetWidth()
    }

    // キーボード表示/非表示の変更を通知するコールバックを設定
    fun setKeyboardCallback(callback: (visible: Boolean) -> Unit): CalculatorFragment {
        keyboardCallback = callback
        return this
    }

    fun setDisplayText(text: String) {
        editText?.setText(text)
        // The cursor is placed at the end; while the watcher is attached, setText has already been
        // reformatted, so the length used is that of the formatted text.
        editText?.let { it.setSelection(it.text?.length ?: 0) }
    }

    fun show() {
        // Returns without adding anything when the field already has focus.
        if (editText?.isFocused == true) return

        val activity = hostContext as? FragmentActivity
        if (activity != null) {
            val transaction = activity.supportFragmentManager.beginTransaction()
            // The tag is how dismissCalculator finds this fragment to remove it.
            transaction.add(android.R.id.content, this, "CALCULATOR_TAG").commit()
        }
    }

    override fun onConfigChanged() {
        super.onConfigChanged()
        with(binding) {
            val buttons by lazy {
                arrayOf(
                    button0,
                    button1,
                    button2,
                    button3,
                    button4,
                    button5,
                    button6,
                    button7,
                    button8,
                    button9,
                    button00,
                    buttonPlus,
                    buttonMinus,
                    buttonMulti,
                    buttonDiv,
                    buttonDelete,
                    buttonClear
                )
            }
            // Button heights are re-read from the dimension resource for the new configuration; OK
            // is not in this list, so its height is not reset.
            buttons.forEach { it.layoutParams.height = requireContext().resources.getDimension(Dimens.keypadButtonHeight).toInt() }

            root.requestLayout()
        }

        // In keypad mode the keypad is shown again and the header margin recomputed; in system
        // mode only the position is rechecked.
        if (!isSystemKeyboardEnabled()) {
            setKeyboardVisible(false)
        } else {
            scheduleKeyboardHeightCheck()
        }

        binding.keypadLayout.layoutParams.width = requireContext().getSheetWidth()
    }

    // キーボードの高さ変化と電卓が閉じられたことを通知するリスナーインターフェース
    interface KeyboardListener {
        fun onKeyboardHeightChanged(height: Int)
        fun onClosed()
    }
}
