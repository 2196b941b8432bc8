/*
 * Shows a month-and-year picker as an AlertDialog with a custom layout of twelve month radio
 * buttons and arrows that step the year. onCreateDialog seeds year and a 0-based month from the
 * arguments, then from saved state, which takes precedence. onSaveInstanceState writes both back
 * under the same keys. Tapping a month updates month and leaves only that button checked. OK
 * reports year, month and day 1 to the listener from setDateSetListener, and Cancel dismisses.
 */
package app.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R
import java.util.Calendar

class MonthYearPickerFragment: DialogFragment(), DatePickerDialog.OnDateSetListener
{
    private var dateSetListener: DatePickerDialog.OnDateSetListener? = null
    private var calendar: Calendar? = null

    private var yearLabel: TextView? = null
    private var january: RadioButton? = null
    private var february: RadioButton? = null
    private var march: RadioButton? = null
    private var april: RadioButton? = null
    private var may: RadioButton? = null
    private var june: RadioButton? = null
    private var july: RadioButton? = null
    private var august: RadioButton? = null
    private var september: RadioButton? = null
    private var october: RadioButton? = null
    private var november: RadioButton? = null
    private var december: RadioButton? = null

    // Month is 0-based (0 is January, 11 is December), matching both Calendar and the index into
    // monthButtons.
    private var month = 0
    private var year = 0

    // Filled in January-to-December order in onCreateDialog, so a button's index equals the month
    // value it selects.
    private val monthButtons = ArrayList<RadioButton?>()
    private val monthClickListener = View.OnClickListener { onMonthClick(it) }

    private fun onPreviousYearClick(view: View)
    {
        // Keeps year within 1900 to 2100. At 1900 the previous arrow does nothing, and at 2100 the
        // next arrow does nothing.
        if (year > 1900)
        {
            year--
            updateYearLabel(year)
        }
    }

    private fun onNextYearClick(view: View)
    {
        if (year < 2100)
        {
            year++
            updateYearLabel(year)
        }
    }

    private fun onPositiveClick(dialog: DialogInterface, which: Int)
    {
        // No DatePicker is passed, and the day is always 1.
        dateSetListener?.onDateSet(null, year, month, 1)
    }

    private fun onNegativeClick(dialog: DialogInterface, which: Int)
    {
        dismiss()
    }

    private fun onMonthClick(view: View)
    {
        // the button tag holds the 1-based month number
        month = (view.tag.toString().toInt() -1)

        // Unchecks every other month button by hand, skipping buttons the layout did not provide.
        for (button in monthButtons)
        {
            button ?: continue
            button.isChecked = (button == view)
        }
    }

    private fun updateYearLabel(year: Int)
    {
        yearLabel?.text = getString(R.string.text_YearFormat, year)
    }

    fun setDateSetListener(listener: DatePickerDialog.OnDateSetListener?)
    {
        dateSetListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val params = arguments
        if (params != null)
        {
            calendar = Calendar.getInstance()
            // getInt without a default returns 0 for a missing key.
            year = params.getInt("year")
            month = params.getInt("month")
        }
        // Saved state overrides the arguments so a recreated dialog keeps the user's last choice.
        // Each default falls back to the value from the arguments.
        if (savedInstanceState != null)
        {
            year = savedInstanceState.getInt("year", year)
            month = savedInstanceState.getInt("month", month)
        }

        val builder = AlertDialog.Builder(requireActivity(), R.style.Theme_AlertDialog)
        val inflater = requireActivity().layoutInflater
        val layout = inflater.inflate(R.layout.dialog_month_year_picker, null, false)

        val previousYearButton = layout.findViewById<ImageView>(R.id.to_previous_year)
        val nextYearButton = layout.findViewById<ImageView>(R.id.to_next_year)
        yearLabel = layout.findViewById(R.id.year)

        january = layout.findViewById(R.id.january)
        february = layout.findViewById(R.id.february)
        march = layout.findViewById(R.id.march)
        april = layout.findViewById(R.id.april)
        may = layout.findViewById(R.id.may)
        june = layout.findViewById(R.id.june)
        july = layout.findViewById(R.id.july)
        august = layout.findViewById(R.id.august)
        september = layout.findViewById(R.id.september)
        october = layout.findViewById(R.id.october)
        november = layout.findViewById(R.id.november)
        december = layout.findViewById(R.id.december)

        monthButtons.apply {
            add(january)
            add(february)
            add(march)
            add(april)
            add(may)
            add(june)
            add(july)
            add(august)
            add(september)
            add(october)
            add(november)
            add(december)
        }

        monthButtons.forEachIndexed { index, button ->
            button?.setOnClickListener(monthClickListener)

            // Only the button whose index equals month starts checked. A month outside 0 to 11
            // leaves none checked.
            if (index == month)
            {
                button?.isChecked = true
            }

            // The label shows the 1-based month number, so index 0 is formatted as 1.
            button?.text = getString(R.string.text_MonthFormat, index + 1)
        }

        updateYearLabel(year)

        previousYearButton?.setOnClickListener { onPreviousYearClick(it) }
        nextYearButton?.setOnClickListener { onNextYearClick(it) }

        builder.setView(layout)
        builder.setPositiveButton(R.string.text_Ok) { dialog, which ->
            onPositiveClick(dialog, which)
        }

        builder.setNegativeButton(R.string.text_Cancel) { dialog, which ->
            onNegativeClick(dialog, which)
        }

        val dialog = builder.create()
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        // Uses the same keys that onCreateDialog reads back from savedInstanceState.
        outState.putInt("year", year)
        outState.putInt("month", month)
    }

    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int)
    {
        // Forwards the DatePicker's own year, month and day, not the values passed in as
        // parameters.
        dateSetListener?.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
    }

    companion object
    {
        // month should be 0-based so that it matches the monthButtons index checked in
        // onCreateDialog.
        fun newInstance(year: Int, month: Int): MonthYearPickerFragment
        {
            val fragment = MonthYearPickerFragment()
            val args = Bundle().apply {
                putInt("year", year)
                putInt("month", month)
            }
            fragment.arguments = args

            return fragment
        }
    }
}
