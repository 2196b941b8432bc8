/*
 * Builds the app's modal dialogs as Context and Activity extensions. Each one calls checkLanguage
 * first, then builds either a plain Dialog from a custom layout or an AlertDialog. Custom-layout
 * dialogs cannot be cancelled, so they close only when one of their clickable views runs its
 * callback and then dismisses. Both setColorBtnDialog overloads turn the
 * colorIconNavigationSelected theme attribute into a button text color. The AlertDialog overload
 * waits for a show listener to paint the buttons, so it must be attached before show().
 */
package com.fenbevik.obvito

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

fun Context.showDialogSelectBackUpFile(
    tvTitle: String,
    optionOneBtn: String,
    optionTwoBtn: String,
    optionOneCallback: () -> Unit = {},
    optionTwoCallback: () -> Unit = {},
    cancelCallback: () -> Unit = {}
) {
    checkLanguage(this)
    val dialog = Dialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Back presses and outside taps do nothing here, so the three views below are the only way
    // out; each runs its callback before dismissing.
    dialog.setCancelable(false)
    dialog.setContentView(R.layout.dialog_backup_file)
    dialog.findViewById<TextView>(R.id.tvMessage).apply {
        text = tvTitle
    }
    dialog.findViewById<TextView>(R.id.tv01).apply {
        text = optionOneBtn
        setOnClickListener {
            optionOneCallback()
            dialog.dismiss()
        }
    }

    dialog.findViewById<TextView>(R.id.tv02).apply {
        text = optionTwoBtn
        setOnClickListener {
            optionTwoCallback()
            dialog.dismiss()
        }
    }

    // tv03 keeps whatever text the layout gives it; only its click is wired, and that click runs
    // cancelCallback.
    dialog.findViewById<TextView>(R.id.tv03).apply {
        setOnClickListener {
            cancelCallback()
            dialog.dismiss()
        }
    }
    setColorBtnDialog(
        this,
        dialog.findViewById(R.id.tv01),
        dialog.findViewById(R.id.tv02),
        dialog.findViewById(R.id.tv03)
    )
    dialog.show()
}

fun Context.showAlert(
    title: String?,
    message: String?,
    callback: () -> Unit = {}
) {
    checkLanguage(this)
    val builder = AlertDialog.Builder(this)

    // Setting Dialog Title if not empty
    if (!title.isNullOrEmpty()) {
        builder.setTitle(title)
    }

    // Setting Dialog Message
    builder.setMessage(message)

    // The callback fires only from the OK button; closing the alert any other way does not call
    // it.
    builder.setPositiveButton(getString(R.string.dialog_button_ok)) { _, _ ->
        callback()
    }

    val alertDialog = builder.create()
    // Must run before show(), because the listener it installs is what tints the buttons once they
    // exist.
    setColorBtnDialog(this, alertDialog)
    alertDialog.show()
}

/**
 * Returns a dialog that is already showing and cannot be cancelled by back or outside taps, so the
 * caller holds it and must dismiss it.
 */
fun Activity.showProgress(): Dialog {
    checkLanguage(this)
    val builder = AlertDialog.Builder(this).apply {
        setView(R.layout.progress_blocking_user)
    }

    val alertDialog = builder.create().apply {
        setCancelable(false)
        // A transparent window background leaves only the progress layout visible.
        window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        setCanceledOnTouchOutside(false)
        show()
    }

    return alertDialog
}

fun setColorBtnDialog(context: Context, alertDialog: AlertDialog?) {
    val value = TypedValue()
    context.theme.resolveAttribute(R.attr.colorIconNavigationSelected, value, true)
    // When the resolved data equals -1, black is used instead; any other value is used unchanged.
    val color = Color.BLACK.takeIf { value.data == -1 } ?: value.data
    // An AlertDialog's buttons are only available once it is shown, so coloring waits for a show
    // listener. This replaces any show listener set earlier, and does nothing for a null dialog.
    alertDialog?.setOnShowListener {
        val negButton: Button? = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        val posButton: Button? = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        negButton?.setTextColor(color)
        posButton?.setTextColor(color)
    }
}

fun Context.showCustomConfirmDialog(
    message: String,
    positiveBtnStr: String,
    negativeBtnStr: String,
    positiveCallback: () -> Unit = {},
    negativeCallback: () -> Unit = {},
) {
    checkLanguage(this)
    val dialog = Dialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(false)
    dialog.setContentView(R.layout.dialog_custom_confirm)
    dialog.findViewById<TextView>(R.id.tvTitle).apply {
        text = message
    }

    // Mapping to note: the positive text and callback go on tvCancelRestore, and the negative ones
    // on tvRestoreData.
    dialog.findViewById<TextView>(R.id.tvCancelRestore).apply {
        text = positiveBtnStr
        setOnClickListener {
            positiveCallback()
            dialog.dismiss()
        }
    }

    dialog.findViewById<TextView>(R.id.tvRestoreData).apply {
        text = negativeBtnStr
        setOnClickListener {
            negativeCallback()
            dialog.dismiss()
        }
    }
    setColorBtnDialog(
        this,
        dialog.findViewById(R.id.tvRestoreData),
        dialog.findViewById(R.id.tvCancelRestore)
    )
    dialog.show()
}

/**
 * Applies the same resolved color at once to every non-null view passed in; null entries, such as
 * an id the layout lacks, are skipped.
 */
fun setColorBtnDialog(context: Context, vararg view: TextView?) {
    val value = TypedValue()
    context.theme.resolveAttribute(R.attr.colorIconNavigationSelected, value, true)
    val color = Color.BLACK.takeIf { value.data == -1 } ?: value.data
    view.forEach {
        it?.setTextColor(color)
    }
}
