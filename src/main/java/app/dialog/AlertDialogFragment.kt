/*
 * Shows a themed AlertDialog whose title, message and button labels come from the fragment's
 * arguments Bundle, which the companion factories fill under the four key constants.
 * onCreateDialog reads those keys and adds the message and each button only when its text is
 * non-empty. It sends button clicks to private handlers that forward to the stored listeners and
 * dismiss. The listeners are held only in fields, not in the arguments Bundle, so a recreated
 * fragment has none until they are set again.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R

class AlertDialogFragment : DialogFragment()
{
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null

    /**
     * Read only when the positive button is tapped, so setting it after the dialog is shown still
     * takes effect.
     */
    fun setPositiveListener(listener: DialogInterface.OnClickListener)
    {
        positiveListener = listener
    }


    /**
     * Acts only when which is BUTTON_POSITIVE. Any other value neither forwards nor dismisses.
     */
    private fun onPositiveClick(dialog: DialogInterface, which: Int)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            positiveListener?.onClick(dialog, which)
            dismiss()
        }
    }

    /**
     * Dismisses for every which value, but forwards to negativeListener only for BUTTON_NEGATIVE.
     */
    private fun onNegativeClick(dialog: DialogInterface, which: Int)
    {
        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            negativeListener?.onClick(dialog, which)
        }
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val params = arguments
        val message: CharSequence
        val title: String
        val positive: String
        val negative: String
        // Bundle.getString(key, default) returns the default when the key is missing or mapped to
        // null. So newInstance, which stores no button keys, still gets OK and Cancel buttons.
        // Without any arguments, all four texts are empty and the dialog has no message and no
        // buttons.
        if (params != null)
        {
            message = params.getString(messageKey, "")
            title = params.getString(titleKey, "")
            positive = params.getString(positiveKey, getString(R.string.text_Ok))
            negative = params.getString(negativeKey, getString(R.string.text_Cancel))
        }
        else
        {
            message = ""
            title = ""
            positive = ""
            negative = ""
        }

        val builder = AlertDialog.Builder(requireContext(), R.style.Theme_AlertDialog)
        // The title is set even when empty, unlike the message and buttons below.
        builder.setTitle(title)
        if (message.isNotEmpty())
        {
            builder.setMessage(message)
        }
        if (positive.isNotEmpty())
        {
            builder.setPositiveButton(positive) { dialog, which ->
                onPositiveClick(dialog, which)
            }
        }
        if (negative.isNotEmpty())
        {
            builder.setNegativeButton(negative) { dialog, which ->
                onNegativeClick(dialog, which)
            }
        }

        return builder.create()
    }

    companion object
    {
        val titleKey = "title"
        val messageKey = "message"
        val positiveKey = "positive"
        val negativeKey = "negative"

        fun newInstance(title: String, message: String): AlertDialogFragment
        {
            val fragment = AlertDialogFragment()
            val args = Bundle().apply {
                putString(messageKey, message)
                putString(titleKey, title)
            }
            fragment.arguments = args
            return fragment
        }

        // Passing null for negative still produces a Cancel button, because onCreateDialog falls
        // back to the default label for a key mapped to null.
        fun newInstanceWithButtons(title: String, message: String, button1: String, negative: String?): AlertDialogFragment
        {
            val fragment = AlertDialogFragment()
            val args = Bundle().apply {
                putString(messageKey, message)
                putString(titleKey, title)
                putString(positiveKey, button1)
                putString(negativeKey, negative)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
