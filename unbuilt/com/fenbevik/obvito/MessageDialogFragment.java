/*
 * Shows a message dialog with optional positive and negative buttons and forwards button presses
 * to listeners set on the fragment. The getInstance overloads store title, message and button
 * labels in the arguments, and onCreateDialog reads them back with defaults. It adds each button
 * only when its label is non-empty, then dismisses after calling the matching listener.
 * OkClickListener is an empty subtype of DialogInterface.OnClickListener.
 */
package com.fenbevik.obvito;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_BUTTON_1 = "positive";
    private static final String EXTRA_BUTTON_2 = "negative";

    /**
     * Set through the setters below, not saved in the arguments, so both must be set again on a
     * recreated fragment.
     */
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener ngListener;

    /**
     * Stores no labels, so both buttons fall back to the default OK and Cancel strings.
     */
    public static MessageDialogFragment getInstance(String title, String message) {
        MessageDialogFragment myDialogFragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_TITLE, title);
        myDialogFragment.setArguments(args);
        return myDialogFragment;
    }

    /**
     * Bundle.getString returns the default for a null value, so a null label still shows the
     * default button, while an empty string hides that button.
     */
    public static MessageDialogFragment getInstance(String title, String message, String btn1, String btn2) {
        MessageDialogFragment myDialogFragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_BUTTON_1, btn1);
        args.putString(EXTRA_BUTTON_2, btn2);
        myDialogFragment.setArguments(args);
        return myDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String message = "";
        String title = "";
        String b1 = getString(R.string.dialog_button_ok);
        String b2 = getString(R.string.dialog_button_cancel);


        Bundle args = getArguments();
        if (args != null) {
            message = args.getString(EXTRA_MESSAGE, message);
            title = args.getString(EXTRA_TITLE, title);
            b1 = args.getString(EXTRA_BUTTON_1, b1);
            b2 = args.getString(EXTRA_BUTTON_2, b2);
        } else {
            // without arguments the dialog shows no buttons
            b1 = "";
            b2 = "";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
        builder.setTitle(title);

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // A button is added only for a non-empty label, so empty labels give a dialog closed only
        // by back or outside touch.
        if (!TextUtils.isEmpty(b1)) {
            builder.setPositiveButton(b1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (okListener != null) {
                            okListener.onClick(dialog, which);

                        }
                        // okListener runs before dismissal, so it still sees the open dialog.
                        dismiss();
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(b2)) {
            builder.setNegativeButton(b2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        if ( ngListener != null ) {
                            ngListener.onClick(dialog, which);
                        }
                    }
                    // Dismisses whatever which is, unlike the positive handler, which dismisses
                    // only for BUTTON_POSITIVE.
                    dismiss();
                }
            });
        }
        return builder.create();
    }

    public void setOkClickListener(DialogInterface.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setNgClickListener(DialogInterface.OnClickListener listener) {
        this.ngListener = listener;
    }


    /**
     * Adds nothing to DialogInterface.OnClickListener, so any place that takes that listener, such
     * as setAdapter in ListDialogFragment, accepts an instance.
     */
    public interface OkClickListener extends DialogInterface.OnClickListener{
    }
}
