/*
 * Dialog for picking a year and a month, which reports the choice through an OnDateSetListener
 * with the day fixed at 1. newInstance(year, month) stores the starting values as arguments, and
 * onCreateDialog reads them back into currentSelectedYear and currentSelectedMonth. onCreateDialog
 * then inflates the picker, wires twelve month radio buttons kept in the buttons list, and sets up
 * arrows that step the year within 1900 to 2100. Month clicks and year steps change those two
 * fields, and the OK button passes them to mListener. The month is zero-based, as in Calendar and
 * DatePicker.
 */
package com.fenbevik.obvito;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class YMPickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Argument keys. The month value is zero-based (0 = January) and is compared with button
     * indices in onCreateDialog.
     */
    public static final String ARG_YEAR = "year";
    public static final String ARG_MONTH = "month";

    public DatePickerDialog.OnDateSetListener mListener;

    /**
     * Creates a picker without initial year and month arguments.
     */
    public static YMPickerDialogFragment newInstance(){

        // With no arguments, year and month stay at 0, so the year label shows 0 and the first
        // month button starts checked.
        YMPickerDialogFragment mdpf = new YMPickerDialogFragment();

        new Bundle();

        return mdpf;
    }
    /**
     * month is zero-based; for example, 2 checks the third button when the dialog opens.
     */
    public static YMPickerDialogFragment newInstance(int year, int month){

        YMPickerDialogFragment mdpf = new YMPickerDialogFragment();

        // Create an Bundle that holds input arguments
        Bundle args = new Bundle();

        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        mdpf.setArguments(args);

        return mdpf;
    }

    /**
     * Year, month and day are read from the picker view itself rather than from the parameters, so
     * view must be non-null when a listener is set.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mListener != null) {
            mListener.onDateSet(view, view.getYear(), view.getMonth(), view.getDayOfMonth());
        }
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        mListener = listener;
    }

    private Calendar mCalendar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Bundle args = getArguments();
        // If there are no arguments, the fields keep their current values, which are 0 on first
        // creation.
        if (args != null) {
            mCalendar = Calendar.getInstance();

            currentSelectedYear = args.getInt(ARG_YEAR);
            currentSelectedMonth = args.getInt(ARG_MONTH);

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.MyAlertDialogStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.picker_ym, null, false);
        ImageView imagePrevYear = view.findViewById(R.id.imagePrevYear);
        ImageView imageNextYear = view.findViewById(R.id.imageNextYear);
        textCurrentDate = view.findViewById(2131296852);

        textJan = view.findViewById(R.id.textJan);
        textFeb = view.findViewById(R.id.textFeb);
        textMar = view.findViewById(R.id.textMar);
        textApr = view.findViewById(R.id.textApr);
        textMay = view.findViewById(R.id.textMay);
        textJun = view.findViewById(R.id.textJun);

        textJul = view.findViewById(R.id.textJul);
        textAug = view.findViewById(R.id.textAug);
        textSep = view.findViewById(R.id.textSep);
        textOct = view.findViewById(R.id.textOct);
        textNov = view.findViewById(R.id.textNov);
        textDec = view.findViewById(R.id.textDec);

        // List order must follow month order, because the loop below compares index i with the
        // zero-based currentSelectedMonth and labels each button i + 1.
        buttons.add(textJan);
        buttons.add(textFeb);
        buttons.add(textMar);
        buttons.add(textApr);
        buttons.add(textMay);
        buttons.add(textJun);

        buttons.add(textJul);
        buttons.add(textAug);
        buttons.add(textSep);
        buttons.add(textOct);
        buttons.add(textNov);
        buttons.add(textDec);

        for (int i = 0; i < buttons.size(); i++) {
            RadioButton button = buttons.get(i);
            button.setOnClickListener(onMonthClickListener);

            if (i == currentSelectedMonth) {
                buttons.get(i).setChecked(true);
            }

            // The label gets the one-based month number, e.g. index 0 shows 1.
            button.setText(getString(R.string.others_entries_month_of_year, (i + 1)));
        }

        setYear(currentSelectedYear);

        imagePrevYear.setOnClickListener(view1 -> {
            // Each arrow does nothing at its bound, e.g. at 2100 a next click is ignored; a year
            // starting at 0 can only move upward.
            if (currentSelectedYear > 1900) {
                currentSelectedYear--;
                setYear(currentSelectedYear);
            }
        });
        imageNextYear.setOnClickListener(view2 -> {
            if (currentSelectedYear < 2100) {
                currentSelectedYear++;
                setYear(currentSelectedYear);
            }
        });
        builder.setView(view);

        // The day is always 1 because only year and month are picked; the view argument is null,
        // so the listener must not use it.
        builder.setPositiveButton(R.string.dialog_button_ok, (dialogInterface, i1) -> {
            if (mListener != null) {
                mListener.onDateSet(null, currentSelectedYear, currentSelectedMonth, 1);
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, (dialogInterface, i12) -> dismiss());

        return builder.create();
    }

    private void setYear(int year) {
        textCurrentDate.setText(getString(R.string.year_report_title, year));
    }

    private View.OnClickListener onMonthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Month is taken from the clicked button's tag, a one-based number held as text; e.g.
            // tag "3" gives currentSelectedMonth 2. A missing or non-numeric tag throws here.
            int checkedTag = Integer.parseInt(v.getTag().toString());
            currentSelectedMonth = checkedTag - 1;
            // Unchecks every other button so that only the clicked one stays checked.
            for (RadioButton button : buttons) {
                button.setChecked(button.equals(v));
            }
        }
    };

    /**
     * Live selection, loaded from arguments on each onCreateDialog, changed by arrows and month
     * clicks, and delivered on OK.
     */
    private int currentSelectedYear;
    private int currentSelectedMonth;

    private TextView textCurrentDate;
    private RadioButton textJan;
    private RadioButton textFeb;
    private RadioButton textMar;

    private RadioButton textApr;
    private RadioButton textMay;
    private RadioButton textJun;

    private RadioButton textJul;
    private RadioButton textAug;
    private RadioButton textSep;

    private RadioButton textOct;
    private RadioButton textNov;
    private RadioButton textDec;

    /**
     * Month buttons in calendar order, so each list index equals the zero-based month; the list is
     * filled in onCreateDialog.
     */
    private ArrayList<RadioButton> buttons = new ArrayList<>();
}
