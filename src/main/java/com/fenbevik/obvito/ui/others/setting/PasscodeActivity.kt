/*
 * Shows a four-box passcode screen that either sets a new passcode (enter it, then confirm it) or
 * checks an entered passcode before letting the user go on. setupFromIntent reads the mode and any
 * preset passcode from the launching Intent. The digit watchers then move focus from box to box,
 * and the fourth watcher passes the joined digits to handleInput, which advances the mode or
 * closes the screen. Only one box is focusable at a time, and the watchers, the delete-key
 * listeners and focusFirstDigit keep that rule together. mode and passcode carry state from the
 * first entry to the confirmation.
 */
package com.fenbevik.obvito.ui.others.setting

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
import app.ui.base.BaseActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.hideKeyboard
import com.fenbevik.obvito.arch.extensions.showKeyboard
import com.fenbevik.obvito.ui.main.MainActivity
import databinding.ActivityPasscodeBinding
import app.obvito.db.SettingsDao
import app.dialogs.AppUtils

class PasscodeActivity : BaseActivity() {
    private lateinit var binding: ActivityPasscodeBinding

    /**
     * Null until setupFromIntent runs; while it is null, handleInput matches no branch and ignores
     * input.
     */
    private var mode: Int? = null
    /**
     * Holds the first entry of the new-passcode flow, or the ARG_PASSCODE extra, and is compared
     * with the second entry; a null value never equals the entry.
     */
    private var passcode: String? = null

    companion object {
        const val ARG_MODE = "ARG_MODE"
        const val ARG_PASSCODE = "ARG_PASSCODE"

        const val NEW_PASSCODE = 0
        const val CONFIRM_PASSCODE = 1
        const val VERIFY_PASSCODE = 2
    }

    /**
     * Called only by FourthDigitWatcher with the four joined characters. It moves NEW to CONFIRM,
     * saves or restarts on CONFIRM, and finishes or shows an error on VERIFY.
     */
    private fun handleInput(enteredPasscode: String) {
        when (mode) {
            NEW_PASSCODE -> {
                passcode = enteredPasscode
                clearDigitFields()
                mode = CONFIRM_PASSCODE
                binding.tvPassCodeMessage.text = getString(R.string.passcode_confirm)
                binding.tvPassCodeNote.visibility = View.GONE
                binding.tvPassCodeError.visibility = View.GONE
                focusFirstDigit()
            }
            CONFIRM_PASSCODE -> {
                if (passcode.equals(enteredPasscode)) {
                    // toInt drops leading zeros, so entering 0, 1, 2, 3 saves 123.
                    savePasscode(enteredPasscode.toInt())
                } else {
                    onWrongPasscode()
                }
            }
            VERIFY_PASSCODE -> {
                // The comparison is numeric, so an entry of 0042 matches a stored 42.
                if (verifyPasscode(enteredPasscode.toInt())) {
                    hideKeyboard()
                    // When this screen is alone in its task there is nothing beneath it to return
                    // to, so MainActivity is opened before finishing.
                    if (isTaskRoot) {
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                    finish()
                } else {
                    focusFirstDigit()
                    binding.tvPassCodeError.visibility = View.VISIBLE
                }
                // Runs on both success and failure, so the boxes are empty and box 1 has focus for
                // the next try.
                clearDigitFields()
            }
        }
    }

    /**
     * Reads the first settings row and accepts the entry only when that row's weekday is 1 and its
     * week equals the entry. An empty table, any other weekday or any thrown exception gives
     * false.
     */
    private fun verifyPasscode(enteredPasscode: Int): Boolean {
        val settingsDao = SettingsDao(this)

        try {
            settingsDao.reloadReadable()
            val setting = settingsDao.getSettings()[0]
            if (setting.weekday == 1) {
                return enteredPasscode == setting.week
            }
        } catch (e: Exception) {
            e.toString()
        }

        return false
    }

    /**
     * Emptying a box fires its watcher, but at length 0 no watcher moves focus or submits.
     */
    private fun clearDigitFields() {
        with(binding) {
            etPassCode4.setText("")
            etPassCode3.setText("")
            etPassCode2.setText("")
            etPassCode1.setText("")
            etPassCode1.requestFocus()
        }
    }

    /**
     * Joins the boxes in order 1 to 4; called only once the fourth box holds a character.
     */
    private fun collectDigits() =
        with(binding) {
            "${etPassCode1.text}${etPassCode2.text}${etPassCode3.text}${etPassCode4.text}"
        }

    private fun setupFromIntent() {
        intent?.let {
            // A missing ARG_MODE starts the new-passcode flow. CONFIRM_PASSCODE falls to the else
            // branch, so no title, message or home button is set here.
            mode = it.getIntExtra(ARG_MODE, NEW_PASSCODE)
            passcode = it.getStringExtra(ARG_PASSCODE)

            val title = when (mode) {
                VERIFY_PASSCODE -> {
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    binding.tvPassCodeMessage.text = getString(R.string.passcode_enter)
                    binding.tvPassCodeNote.visibility = View.GONE
                    binding.tvPassCodeError.visibility = View.GONE
                    getString(R.string.passcode_title)
                }
                NEW_PASSCODE -> {
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    showNewPasscodePrompt()
                    getString(R.string.passcode_title)
                }
                else -> null
            }

            // ツールバーのタイトルとアイコン色を設定
            title?.let {
                binding.toolbar.title = it

                // This runs after applyThemeColors in onCreate, so in these modes the accent color
                // replaces the toolbar icon tint set there.
                val accentColor = getAccentColor()
                binding.toolbar.navigationIcon?.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_IN)
            }
        }
    }

    private fun hideKeyboard() {
        binding.rootPasscodeActivity.clearFocus()
        binding.rootPasscodeActivity.hideKeyboard()
    }

    /**
     * Each delete-key listener on box N clears box N-1 and moves focus back to it. Box N is
     * normally already empty, because its watcher leaves it as soon as it gets one character.
     */
    private fun bindDigitListeners() {
        binding.etPassCode1.addTextChangedListener(FirstDigitWatcher())

        binding.etPassCode2.addTextChangedListener(SecondDigitWatcher())
        binding.etPassCode3.addTextChangedListener(ThirdDigitWatcher())
        binding.etPassCode4.addTextChangedListener(FourthDigitWatcher())

        // 削除キーで前の桁に戻る
        binding.etPassCode2.setOnKeyListener { view, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN) {
                binding.etPassCode1.setText("")

                binding.etPassCode1.isFocusableInTouchMode = true
                binding.etPassCode1.requestFocus()
                // Turning off focus on box 2 keeps only one box focusable.
                binding.etPassCode2.isFocusable = false

                // Returning true consumes the key event, so the field does not handle the delete
                // as well.
                true
            } else {
                false
            }
        }
        binding.etPassCode3.setOnKeyListener { view, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN) {
                binding.etPassCode2.setText("")

                binding.etPassCode2.isFocusableInTouchMode = true
                binding.etPassCode2.requestFocus()
                binding.etPassCode3.isFocusable = false

                true
            } else {
                false
            }
        }
        binding.etPassCode4.setOnKeyListener { view, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN) {
                binding.etPassCode3.setText("")

                binding.etPassCode3.isFocusableInTouchMode = true
                binding.etPassCode3.requestFocus()
                binding.etPassCode4.isFocusable = false

                true
            } else {
                false
            }
        }
    }

    /**
     * A mismatch restarts the whole set flow: the next four digits become a new first entry and
     * replace passcode.
     */
    private fun onWrongPasscode() {
        binding.tvPassCodeNote.visibility = View.GONE
        binding.tvPassCodeError.visibility = View.VISIBLE

        // 一旦リセットし、新しくパスワードを入力するようにする
        clearDigitFields()
        mode = NEW_PASSCODE
        binding.tvPassCodeMessage.text = getString(R.string.passcode_enter)
        binding.tvPassCodeNote.visibility = View.GONE
        binding.tvPassCodeError.visibility = View.VISIBLE

        focusFirstDigit()
    }

    /**
     * Stores the enable flag and the numeric passcode under their two setting keys, then closes
     * the screen without returning a result.
     */
    private fun savePasscode(i: Int) {
        val context = this

        val helper = AppUtils

        // パスコードを有効にして保存する
        helper.setSetting(context, "passcode_setting", 1)
        helper.setSetting(context, "passcode", i)

        finish()
    }

    /**
     * Order matters here. The binding must exist before any view is touched. The toolbar must be
     * the action bar before setupFromIntent toggles its home button. applyThemeColors runs before
     * setupFromIntent, so the accent tint set there is the last one applied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPasscodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyTheme()  // テーマを適用

        setSupportActionBar(binding.toolbar)

        applyThemeColors()

        setupFromIntent()

        bindDigitListeners()
        focusFirstDigit()
    }

    override fun onResume() {
        super.onResume()

        // Focus goes to box 1 at once, but the keyboard is shown 400 ms later through postDelayed.
        val digitField = binding.etPassCode1
        digitField.requestFocus()

        // キーボードを表示させる
        digitField.postDelayed({ digitField.showKeyboard() }, 400)
    }

    // キーボードを隠す
    override fun onStop() {
        super.onStop()

        hideKeyboard()
    }

    // 確認モードでは戻る操作を無効にする
    override fun handleBackPress() {
        if (mode != VERIFY_PASSCODE) {
            super.handleBackPress()
        }
    }

    private fun styleEditText(input: EditText) {
        val colorGray = ContextCompat.getColor(this, R.color.gray)
        val colorPrimary = ContextCompat.getColor(this, R.color.primary)

        with(input) {
            setBackgroundColor(Color.WHITE)
            setHintTextColor(colorGray)
            setTextColor(colorPrimary)
        }
    }

    /**
     * Only direct children of the root that are TextViews get the screen text color, and deeper
     * views keep theirs. The EditTexts inside llPassCode are then restyled with fixed white, gray
     * and primary colors.
     */
    private fun applyThemeColors() {
        val colorStatusBar = getThemeColor(R.attr.statusBarUiVisibility)
        window.decorView.systemUiVisibility = colorStatusBar

        window.statusBarColor = getThemeColor(R.attr.toolbarColor)

        with(binding.toolbar) {
            setBackgroundColor(getThemeColor(R.attr.toolbarColor))
            navigationIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                getThemeColor(R.attr.toolbarIconColor),
                BlendModeCompat.SRC_IN
            )
            setTitleTextColor(getThemeColor(R.attr.toolbarTitleColor))
            // The navigation button only finishes the screen, with nothing saved.
            setNavigationOnClickListener { finish() }
        }

        binding.rootPasscodeActivity.setBackgroundColor(getThemeColor(R.attr.screenBackgroundColor))

        val themeColor = getThemeColor(R.attr.screenTextColor)
        for (i in binding.rootPasscodeActivity.children) {
            if (i is TextView) {
                i.setTextColor(themeColor)
            }
        }

        for (input in binding.llPassCode.children) {
            if (input is EditText) {
                styleEditText(input)
            }
        }
    }

    private fun showNewPasscodePrompt() {
        binding.tvPassCodeMessage.text = getString(R.string.passcode_enter)
        binding.tvPassCodeNote.visibility = View.VISIBLE
        binding.tvPassCodeError.visibility = View.GONE
    }

    /**
     * Resets the one-focusable-box rule to its start state, in which only box 1 can take focus.
     */
    private fun focusFirstDigit() {
        with(binding.etPassCode1) {
            isFocusableInTouchMode = true
            requestFocus()
        }

        binding.etPassCode2.isFocusable = false
        binding.etPassCode3.isFocusable = false
        binding.etPassCode4.isFocusable = false
    }

    /**
     * Each watcher acts only when its box holds exactly one character. It turns off focus on its
     * own box and hands focus to the next box.
     */
    private inner class FirstDigitWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (s.length == 1) {
                binding.etPassCode1.isFocusable = false

                binding.etPassCode2.isFocusableInTouchMode = true
                binding.etPassCode2.requestFocus()
            }
        }
    }

    private inner class SecondDigitWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (s.length == 1) {
                binding.etPassCode2.isFocusable = false

                binding.etPassCode3.isFocusableInTouchMode = true
                binding.etPassCode3.requestFocus()
            }
        }
    }

    private inner class ThirdDigitWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (s.length == 1) {
                binding.etPassCode3.isFocusable = false

                binding.etPassCode4.isFocusableInTouchMode = true
                binding.etPassCode4.requestFocus()
            }
        }
    }

    /**
     * Instead of moving focus, this watcher submits, so handleInput runs once per completed
     * four-digit entry.
     */
    private inner class FourthDigitWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (s.length == 1) {
                handleInput(collectDigits())
            }
        }
    }
}
