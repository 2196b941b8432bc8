/*
 * A four-box PIN screen that runs in one of three modes taken from the launching intent. NEW keeps
 * the first entry and switches to RETRY. RETRY saves the PIN when the second entry matches and
 * otherwise returns to NEW. UNLOCK checks the entry against the first database lock record and
 * closes on success. TextWatchers move focus forward one digit at a time, and key listeners move
 * it back on delete, so only the box being typed in is focusable. The fourth box's watcher joins
 * the digits and passes the PIN to handlePasscodeInput, which acts on, and may change, the mode.
 */
package com.fenbevik.obvito

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.children
import rc.AppPreferences
import rc.AppUtils
import tc.ActivityPasscodeBinding
import uc.DatabaseHelper
import uc.LockRecord

class PasscodeActivity : BaseActivity() {

    companion object {
        const val ARG_MODE = "ARG_MODE"
        /**
         * Read into passcode by initMode. In RETRY mode the entered PIN is compared to it, so a
         * caller that starts directly in RETRY must supply it, or no entry can match.
         */
        const val ARG_PASSCODE = "ARG_PASSCODE"
    }

    //設定モード
    private object MODE {
        const val NEW = 0    //新規
        const val RETRY = 1  //再入力
        const val UNLOCK = 2 //ロック解除
    }

    /**
     * Stays null if initMode returns early. In that case no branch of handlePasscodeInput matches,
     * and back presses are not blocked.
     */
    private var mode: Int? = null
    /**
     * Holds the first entry between NEW and RETRY. After a mismatch it keeps the old value until
     * the next NEW entry overwrites it.
     */
    private var passcode: String? = null
    /**
     * Assigned first thing in onCreate; every helper below reads it, so none may run before that.
     */
    private lateinit var binding: ActivityPasscodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =  ActivityPasscodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        w0()

        //ツールバー設定
        setSupportActionBar(binding.toolbar)
        // Runs before initMode, so when initMode picks a title it replaces the navigation icon
        // tint set here.
        applyThemeColors()

        //モード設定
        initMode()

        //パスコード各桁の入力を監視するリスナー
        setupPinInputs()

        // 初期フォーカスを設定
        focusFirstField()
    }

    /**
     * パスコード入力フィールドの初期フォーカスを設定
     */
    private fun focusFirstField() {
        // Making the later boxes unfocusable stops a tap from jumping ahead. Setting isFocusable
        // to false also clears focusable-in-touch-mode, which is why the watchers re-enable it
        // before moving focus.
        binding.editUnlockFirst.isFocusableInTouchMode = true
        binding.editUnlockFirst.requestFocus()
        binding.editUnlockSecond.isFocusable = false
        binding.editUnlockThird.isFocusable = false
        binding.editUnlockFourth.isFocusable = false
    }

    override fun onResume() {
        super.onResume()
        //入力欄フォームにフォーカス移動
        with(binding.editUnlockFirst) {
            requestFocus()
            // The keyboard is shown 400 ms after the focus request, posted through the first box
            // itself.
            postDelayed({ AppUtils.showKeyboard(this) }, 400)
        }
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    //戻るキー制御
    override fun handleBackPress() {
        // In UNLOCK mode the back key is swallowed, so the screen stays until a correct PIN is
        // entered. Every other mode falls through to the base handling.
        if (mode != MODE.UNLOCK) super.handleBackPress()
    }

    //各EditTextへの入力検知リスナー

    //1桁目のリスナー
    private inner class FirstDigitWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Only a length of exactly 1 advances focus. Clearing a box with setText("") fires
            // this watcher with length 0, so clearPinFields never moves focus forward.
            if (s.length == 1) {
                binding.editUnlockFirst.isFocusable = false
                binding.editUnlockSecond.isFocusableInTouchMode = true
                binding.editUnlockSecond.requestFocus()
            }
        }
    }

    //2桁目のリスナー
    private inner class SecondDigitWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Same hand-off as the first digit: the second box locks itself and passes focus to
            // the third.
            if (s.length == 1) {
                binding.editUnlockSecond.isFocusable = false
                binding.editUnlockThird.isFocusableInTouchMode = true
                binding.editUnlockThird.requestFocus()
            }
        }

    }

    //3桁目のリスナー
    private inner class ThirdDigitWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Same hand-off, passing focus to the fourth box.
            if (s.length == 1) {
                binding.editUnlockThird.isFocusable = false
                binding.editUnlockFourth.isFocusableInTouchMode = true
                binding.editUnlockFourth.requestFocus()
            }
        }
    }

    //4桁目のリスナー
    private inner class FourthDigitWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            if (s.length == 1) {
                // The fourth box never locks itself here. A wrong entry in UNLOCK mode calls
                // focusFirstField, which makes it unfocusable again.
                handlePasscodeInput(getEnteredPin())
            }
        }
    }

    //リスナー登録
    private fun setupPinInputs() {
        binding.editUnlockFirst.addTextChangedListener(FirstDigitWatcher())
        binding.editUnlockSecond.addTextChangedListener(SecondDigitWatcher())
        binding.editUnlockThird.addTextChangedListener(ThirdDigitWatcher())
        binding.editUnlockFourth.addTextChangedListener(FourthDigitWatcher())

        // EditTextのバックスペースで前のEditTextに戻るための処理
        // リスナー設定
        binding.editUnlockSecond.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                // 1桁目に戻る
                binding.editUnlockFirst.setText("")
                // Delete on the empty second box erases the first digit and returns focus to the
                // first box. This is why the first box has to be made focusable again before
                // requestFocus.
                binding.editUnlockFirst.isFocusableInTouchMode = true
                binding.editUnlockFirst.requestFocus()
                binding.editUnlockSecond.isFocusable = false
                // Returning true consumes the key, so the default deletion does not also run in
                // the second box.
                true // イベント処理完了
            } else {
                false // 通常処理を維持
            }
        }

        // One step further back: delete in the third box clears the second digit and refocuses the
        // second box.
        binding.editUnlockThird.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                // 2桁目に戻る
                binding.editUnlockSecond.setText("")
                binding.editUnlockSecond.isFocusableInTouchMode = true
                binding.editUnlockSecond.requestFocus()
                binding.editUnlockThird.isFocusable = false
                true // イベント処理完了
            } else {
                false // 通常処理を維持
            }
        }

        // Delete in the fourth box clears the third digit and refocuses the third box.
        binding.editUnlockFourth.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                // 3桁目に戻る
                binding.editUnlockThird.setText("")
                binding.editUnlockThird.isFocusableInTouchMode = true
                binding.editUnlockThird.requestFocus()
                binding.editUnlockFourth.isFocusable = false
                true // イベント処理完了
            } else {
                false // 通常処理を維持
            }
        }

    }

    //初期モード設定
    private fun initMode(){
        if (intent == null) return

        // With no mode extra the screen defaults to NEW. For example, an extra of 2 selects
        // UNLOCK.
        mode = intent.getIntExtra(ARG_MODE, MODE.NEW)
        passcode = intent.getStringExtra(ARG_PASSCODE)

        // RETRY and unknown modes give a null title, so the toolbar title and icon tint are left
        // as set in applyThemeColors.
        val title: String? = when (mode) {
            MODE.NEW -> {
                e0()?.r(true)
                showInitialPrompt()
                getString(R.string.title_input_password)
            }
            MODE.UNLOCK -> {
                e0()?.r(false)
                binding.textUnlockMessage.text = getString(R.string.msg_input_password)
                // Unlike NEW, which shows the reset help through showInitialPrompt, unlock mode
                // hides both the error and the reset help.
                binding.textUnlockErrorMessage.visibility = View.GONE
                binding.layoutUnlockResetHelp.visibility = View.GONE
                getString(R.string.title_input_password)
            }
            else -> null
        }

        title?.let {
            binding.toolbar.title = it
            // This icon tint overrides the one applied in applyThemeColors.
            AppUtils.getToolbarIconColor(this).let { c ->
                binding.toolbar.navigationIcon?.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(c,
                        BlendModeCompat.SRC_IN)
            }
        }

    }

    //パスコードの読み込み
    private fun checkPasscode(passcode: Int): Boolean {
        // Only the first lock record is consulted. If its status is 1, the result is whether its
        // passcode equals the given Int; any other status gives false for every PIN. Any
        // exception, such as an empty list or a failed cast or open, also ends in false.
        val helper = DatabaseHelper(this)

        try {
            //DBを開く
            helper.open()

            //読み込み
            val r = helper.getLockList()[0] as LockRecord

            if (r.getLockStatus() == 1) {
                //パスコードON
                return passcode == r.getPasscode()
            }
        } catch (e: Exception) {
            e.toString()
        } finally {
            // Runs on every path, including the early return from inside try, so the helper is
            // always closed.
            helper.close()
        }
        return false
    }

    /**
     * 初期入力プロンプトを表示する
     */
    private fun showInitialPrompt() {
        binding.textUnlockMessage.text = getString(R.string.msg_input_password)
        binding.textUnlockErrorMessage.visibility = View.GONE
        binding.layoutUnlockResetHelp.visibility = View.VISIBLE
    }

    /**
     * 入力された4桁のPINコードを取得する
     */
    private fun getEnteredPin(): String {
        // The digits are joined in box order, so "1", "2", "3", "4" gives "1234".
        return binding.editUnlockFirst.text.toString() +
                binding.editUnlockSecond.text +
                binding.editUnlockThird.text +
                binding.editUnlockFourth.text
    }

    /**
     * パスコード入力欄をすべてクリアする
     */
    private fun clearPinFields() {
        binding.editUnlockFourth.setText("")
        binding.editUnlockThird.setText("")
        binding.editUnlockSecond.setText("")
        binding.editUnlockFirst.setText("")
        // This focus request succeeds only if the first box is still focusable. After typing, the
        // watchers have made it unfocusable, so the callers also call focusFirstField.
        binding.editUnlockFirst.requestFocus()
    }

    /**
     * 入力されたパスコードを処理する
     * @param pin 入力された4桁のPINコード
     */
    private fun handlePasscodeInput(pin: String) {
        // The mode changes are: NEW to RETRY, RETRY to NEW on a mismatch, and RETRY to
        // saved-and-finished on a match. UNLOCK stays UNLOCK. A null mode matches no branch.
        when (mode) {
            MODE.RETRY -> {
                // The comparison is between strings, but the PIN is saved as an Int. For example,
                // "0123" matches "0123" and is stored as 123.
                if (passcode.equals(pin)) {
                    //再入力チェックでOK
                    savePasscode(pin.toInt())
                } else {
                    //OKじゃなかったらリセットして再入力させる
                    resetPasscodeEntry()
                }
            }
            MODE.NEW -> {
                //新規設定。まず入力値を保持してから、再入力モードへ
                passcode = pin
                // The fields are cleared before the mode becomes RETRY, and focusFirstField then
                // restores focusability that the watchers removed.
                clearPinFields()

                mode = MODE.RETRY
                binding.textUnlockMessage.text = getString(R.string.msg_input_password_retry)
                binding.textUnlockErrorMessage.visibility = View.GONE
                binding.layoutUnlockResetHelp.visibility = View.GONE

                focusFirstField()
            }
            MODE.UNLOCK -> {
                //すでにパスコード設定済み
                if (checkPasscode(pin.toInt())) {
                    //パスコードOK
                    hideKeyboard()

                    //タスクのルートならメイン画面を起動する
                    if (isTaskRoot)
                        // Only when this screen is the root of its task is MainActivity started.
                        // Otherwise finish simply reveals the activity beneath.
                        startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    //OKじゃない
                    //パスコード入力欄にフォーカスする
                    focusFirstField()

                    binding.textUnlockErrorMessage.visibility = View.VISIBLE
                }

                // Runs after both success and failure, so the boxes are always empty again.
                clearPinFields()
            }
        }
    }

    /**
     * パスコード再入力エントリーをリセットする
     * 再入力時に桁が異なる場合に使用
     */
    private fun resetPasscodeEntry() {
        // This returns to NEW, so both entries must be typed again. It also shows the error text
        // that the NEW prompt keeps hidden.
        binding.textUnlockMessage.text = getString(R.string.msg_input_password)
        binding.textUnlockErrorMessage.visibility = View.VISIBLE
        binding.layoutUnlockResetHelp.visibility = View.GONE

        // 新規設定モードに戻して再度最初から入力させる
        mode = MODE.NEW
        clearPinFields()

        // フォーカスを最初の入力欄に
        focusFirstField()
    }

    /**
     * パスコードを保存する
     */
    private fun savePasscode(pin: Int) {
       // Writes 1 under the same "passcode_setting" key string that AppLifecycleObserver reads,
       // and stores the PIN as an Int, then closes the screen.
       AppPreferences.putValue(this, "passcode_setting", 1)
        AppPreferences.putValue(this, "passcode", pin)
        finish()

    }

    /**
     * キーボードを非表示にする
     */
    private fun hideKeyboard() {
        // Focus is cleared from the root before the keyboard is hidden.
        binding.rootPasscodeActivity.clearFocus()
        AppUtils.hideKeyboard(binding.rootPasscodeActivity)
    }

    /**
     * 入力フィールドのスタイルを設定
     */
    private fun styleInputField(editText: EditText) {
        val gray = ContextCompat.getColor(this, R.color.colorGray9A9A9A)
        val black = ContextCompat.getColor(this, R.color.blackDE000000)

        editText.setBackgroundColor(Color.WHITE)
        editText.setHintTextColor(gray)
        editText.setTextColor(black)
    }

    /**
     * テーマに基づいたUI色を適用
     */
    private fun applyThemeColors() {
        // ステータスバー設定
        window.decorView.systemUiVisibility = AppUtils.resolveThemeAttr(this, R.attr.color_text_StatusBar)
        // Both the status bar colour and the system UI flags come from theme attributes of this
        // activity.
        window.statusBarColor = AppUtils.resolveThemeAttr(this, R.attr.colorStatusBar)

        // ツールバー設定
        binding.toolbar.setBackgroundColor(AppUtils.resolveThemeAttr(this, R.attr.colorStatusBar))
        binding.toolbar.navigationIcon?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                AppUtils.resolveThemeAttr(this, R.attr.color_icon_statusBar),
                BlendModeCompat.SRC_IN
            )
        binding.toolbar.setTitleTextColor(AppUtils.resolveThemeAttr(this, R.attr.fontSecondary))
        // Navigation clicks finish the screen directly, without going through handleBackPress.
        binding.toolbar.setNavigationOnClickListener { finish() }

        // フォーム設定
        binding.rootPasscodeActivity.setBackgroundColor(AppUtils.resolveThemeAttr(this, R.attr.colorBack))

        // テキスト色の設定
        val textColor = AppUtils.resolveThemeAttr(this, R.attr.fontPrimary)
        // Only direct TextView children of the root are recoloured; nested views keep their own
        // colours.
        binding.rootPasscodeActivity.children.forEach { child ->
            if (child is TextView) {
                child.setTextColor(textColor)
            }
        }

        // 入力フィールド(UnLock)の色設定
        binding.llPassCode.children.forEach { item ->
            if (item is EditText) {
                // Each EditText directly inside llPassCode gets a white background and fixed gray
                // hint and black text.
                styleInputField(item)
            }
        }
    }
}
