package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.fenbevik.obvito.arch.extensions.getScreenHeightFraction
import com.fenbevik.obvito.arch.extensions.getScreenWidthFraction
import com.fenbevik.obvito.arch.extensions.getWindowSizeClass
import com.fenbevik.obvito.arch.extensions.setOnDebouncedClickListener

import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.drawable as ColorRes2
import com.fenbevik.obvito.R.id as IdRes
import com.fenbevik.obvito.R.layout as LayoutIds
import com.fenbevik.obvito.R.string as StringRes
import com.fenbevik.obvito.R.style as StyleRes
import model.WindowSizeClass

import app.ui.binding.ConfirmDialogBinding
import app.ui.binding.RadioDialogBinding
import app.ui.binding.ThreeOptionDialogBinding

/** Shows a feedback dialog and returns it. */
fun Context.showFeedbackDialog(
    onClickSendFeedback: () -> Unit,
    onClickNo: () -> Unit
): Dialog {
    val dialog = Dialog(this)
    dialog.apply {
        setCancelable(false)
        setContentView(LayoutIds.dialog_feedback)
        findViewById<TextView>(IdRes.tv_send_feedback)?.setOnClickListener {
            onClickSendFeedback.invoke()
            this.dismiss()
        }
        findViewById<TextView>(IdRes.tv_no)?.setOnClickListener {
            onClickNo.invoke()
            this.dismiss()
        }
        // Sizing runs after setContentView and before show, so the window is laid out at the
        // chosen width.
        applyDialogSize()
        show()
    }
    return dialog
}

/** Shows a transparent dialog and returns it. */
fun Activity.showTransparentDialog(): Dialog {
    val builder = AlertDialog.Builder(this)
    builder.setView(LayoutIds.dialog_transparent)
    val dialog = builder.create()
    dialog.setCancelable(false)
    // The dialog cannot be cancelled by back or an outside touch, so the caller must dismiss the
    // returned dialog.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()

    return dialog
}

/** Shows a rating dialog and returns it. */
fun Context.showRatingDialog(
    rate: (Int) -> Unit,
    onClickLater: () -> Unit
): Dialog {
    val dialog = Dialog(this)
    dialog.apply {
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(LayoutIds.dialog_rating)

        val ivMain = findViewById<ImageView>(IdRes.iv_main)!!
        val layoutParams = ivMain.layoutParams
        // Image height is 20% of screen height, e.g. a 2000 px tall screen gives 400 px;
        // refreshDialogSize repeats this rule.
        layoutParams.height = this@showRatingDialog.getScreenHeightFraction(0.2)
        ivMain.layoutParams = layoutParams

        val tvLater = findViewById<TextView>(IdRes.tv_later)!!
        tvLater.setOnDebouncedClickListener {
            onClickLater.invoke()
            dismiss()
        }

        val ratingLayout = findViewById<ConstraintLayout>(IdRes.rating_layout)!!
        val childCount = ratingLayout.childCount

        // Each child's listener captures its own index i, so tapping the third star later reports
        // 2 to rate.
        for (i in 0 until childCount) {
            val child = ratingLayout.getChildAt(i)
            child.setOnDebouncedClickListener {
                // Fills stars 0..i with the selected drawable. Stars after i are left as they are.
                child.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                val loopCount = ratingLayout.childCount
                for (j in 0 until loopCount) {
                    // Every child of rating_layout must be an ImageView, or this cast throws on
                    // tap.
                    val innerChild = (ratingLayout.getChildAt(j) as ImageView)
                    if (j <= i) {
                        innerChild.setImageDrawable(ContextCompat.getDrawable(this@showRatingDialog, ColorRes2.ic_rating_selected))
                    }
                }
                // The 500 ms delay keeps the filled stars visible before the rating is reported
                // and the dialog closes.
                Handler(Looper.getMainLooper()).postDelayed({
                    rate.invoke(i)
                    this.dismiss()
                }, 500)
            }
        }
        applyDialogSize()
        show()
    }
    return dialog
}

/** Applies a default size to the dialog. */
fun Dialog.applyDialogSize() {
    val context = this.context
    // Non-compact windows get 70% of screen width, e.g. 1200 px gives 840 px. Compact windows wrap
    // their content.
    if (context.getWindowSizeClass() != WindowSizeClass.COMPACT) {
        this.window?.setLayout(context.getScreenWidthFraction(0.7), ViewGroup.LayoutParams.WRAP_CONTENT)
    } else {
        this.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}

/** Refresh the size of the rating dialog if it is being shown. */
fun Dialog.refreshDialogSize() {
    // Only a visible dialog is resized. Dialogs without iv_main skip the image step through the
    // null-safe lookup.
    if (this.isShowing) {
        this.findViewById<ImageView>(IdRes.iv_main)?.let { ivMain ->
            ivMain.layoutParams = ivMain.layoutParams?.also {
                it.height = this.context.getScreenHeightFraction(0.2)
            }
        }
        this.applyDialogSize()
    }
}

/** Shows an alert dialog with the given message, and the title if it is not empty. */
fun Context.showAlertDialog(
    title: String?,
    message: String?,
    callback: () -> Unit = {}
) {
    val builder = AlertDialog.Builder(
        this,
        StyleRes.DialogTheme
    )
    // A null or empty title is never set, so the dialog shows only the message.
    if (!title.isNullOrEmpty()) {
        builder.setTitle(title)
    }
    builder.setMessage(message)
    builder.setPositiveButton(getString(StringRes.ok))
    { _, _ ->
        callback()
    }
    builder.create().show()
}

/**
 * Shows a confirmation dialog with a positive and negative button.
 * @param message The message to display.
 * @param positiveBtnStr The string for the positive button.
 * @param negativeBtnStr The string for the negative button.
 * @param positiveCallback The callback function when the positive button is clicked.
 * @param negativeCallback The callback function when the negative button is clicked.
 */
fun Context.showConfirmDialog(
    message: String,
    positiveBtnStr: String,
    negativeBtnStr: String,
    positiveCallback: () -> Unit,
    negativeCallback: () -> Unit
) {
    val dialog = Dialog(this, StyleRes.DialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Back and outside touches are ignored, so the user leaves only through one of the two
    // buttons.
    dialog.setCancelable(false)
    val binding = ConfirmDialogBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(binding.root)
    binding.message.text = message
    binding.positiveButton.text = positiveBtnStr
    binding.positiveButton.setOnClickListener {
        // The callback runs while the dialog is still showing, then the dialog is dismissed.
        positiveCallback.invoke()
        dialog.dismiss()
    }
    binding.negativeButton.text = negativeBtnStr
    binding.negativeButton.setOnClickListener {
        negativeCallback.invoke()
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Shows a dialog to choose between two codes.
 * @param currentCharCode The current code.
 * @param callbackPositive The callback function when the positive button is clicked.
 */
fun Context.showCodeChoiceDialog(
    currentCharCode: String,
    callbackPositive: (String) -> Unit
) {
    var result = currentCharCode
    val builder = AlertDialog.Builder(this, StyleRes.DialogTheme)
    val binding = RadioDialogBinding.inflate(LayoutInflater.from(this))
    builder.setView(binding.root)
    val value = TypedValue()
    // Passing true follows attribute references, so value.data holds the final resolved value.
    theme.resolveAttribute(AttrRes.dialogTextColor, value, true)
    val textColor = value.data // This retrieves the color value.
    binding.optionOne.setTextColor(textColor)
    binding.optionTwo.setTextColor(textColor)
    builder.setTitle(getString(StringRes.code_choice_title))
    binding.optionOne.isChecked = currentCharCode == binding.optionOne.text.toString()
    // Any code other than option one's text checks option two, including one matching neither
    // option.
    binding.optionTwo.isChecked = currentCharCode != binding.optionOne.text.toString()
    builder.setNegativeButton(getString(StringRes.cancel)) { _, _ ->
        // Do nothing, codes did not change
    }
    builder.setPositiveButton(getString(StringRes.ok)) { _, _ ->
        result = if (binding.optionOne.isChecked) {
            binding.optionOne.text.toString()
        } else {
            binding.optionTwo.text.toString()
        }
        callbackPositive.invoke(result)
    }
    builder.create().show()
}

/**
 * Shows a dialog with three options.
 * @param tvTitle The title of the dialog.
 * @param optionOneBtn The string for the first option button.
 * @param optionTwoBtn The string for the second option button.
 * @param optionOneCallback The callback function when the first option button is clicked.
 * @param optionTwoCallback The callback function when the second option button is clicked.
 * @param cancelCallback The callback function when the cancel button is clicked.
 */
fun Context.showThreeOptionDialog(
    tvTitle: String,
    optionOneBtn: String,
    optionTwoBtn: String,
    optionOneCallback: () -> Unit = {},
    optionTwoCallback: () -> Unit = {},
    cancelCallback: () -> Unit = {}
) {
    val dialog = Dialog(this)
    dialog.apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so the three buttons are the only way the user can close it.
        setCancelable(false)
        val binding = ThreeOptionDialogBinding.inflate(LayoutInflater.from(this@showThreeOptionDialog))
        dialog.setContentView(binding.root)
        binding.title.text = tvTitle
        binding.optionOneButton.text = optionOneBtn
        binding.optionTwoButton.text = optionTwoBtn
        binding.optionOneButton.setOnClickListener {
            optionOneCallback.invoke()
            dialog.dismiss()
        }
        binding.optionTwoButton.setOnClickListener {
            optionTwoCallback.invoke()
            dialog.dismiss()
        }
        binding.cancelButton.setOnClickListener {
            cancelCallback.invoke()
            dialog.dismiss()
        }
        dialog.show()
    }
}
