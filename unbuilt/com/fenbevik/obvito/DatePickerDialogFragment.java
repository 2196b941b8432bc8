/*
 * Shows a date picker dialog preset to a time passed in as milliseconds and reports the chosen
 * date to an outside listener. newInstance stores the millis in the fragment arguments, and
 * onCreateDialog turns them into year, month and day for the dialog. A replaced OK button forwards
 * the picker's current values to mListener, and Cancel only dismisses.
 */
package com.fenbevik.obvito;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public DatePickerDialog.OnDateSetListener mListener;
    private static final String ARGS_MILLIS = "millis";

    /**
     * Reports the picker's own year, month and day rather than the callback's parameters; the
     * month is zero-based, as in Calendar.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (mListener != null) {
            mListener.onDateSet(view, view.getYear(), view.getMonth(), view.getDayOfMonth());
        }
    }

    /**
     * mListener lives only in this instance, not in the arguments, so it must be set again on a
     * fragment the system recreates.
     */
    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        mListener = listener;
    }

    public static DatePickerDialogFragment newInstance() {
        return newInstance(Utils.getNow().getTime().getTime());
    }

    public static DatePickerDialogFragment newInstance(long millis) {
        DatePickerDialogFragment frg = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_MILLIS, millis);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments millis stays 0, so the dialog opens on the epoch date in the default
        // time zone.
        long millis = 0;
        if (getArguments() != null) {
            millis = getArguments().getLong(ARGS_MILLIS);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyAlertDialogStyle, this, year, month, day);
        // Replaces the positive button so a press hands the picker's current date straight to
        // mListener; with no listener set, the press only closes the dialog.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.datepicker_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    mListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.datepicker_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return datePickerDialog;
    }
}
