/*
 * Lets the user pick a reminder time on a TimePicker and saves it. newInstance packs the time as
 * one HHmm integer in the arguments, and onCreate splits it into hour and minute. onViewCreated
 * pushes those values into the picker. The set button reads the picker back and stores 1 under
 * reminder_setting and the time, packed again as HHmm, under reminder_hour. It then passes hour
 * and minute to Utils.setReminder and returns to the previous screen.
 */
package com.fenbevik.obvito.others

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TimePicker

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.getColorIcon

class ReminderFragment : BaseFragment() {

    /**
     * The packed HHmm value, for example 730 for 07:30; it stays 0 when no arguments are given.
     */
    private var time: Int = 0
    private var hour: Int = 0
    private var minute: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            time = arguments!!.getInt(ARGS_TIME)
            // time holds HHmm; the first two digits are the hour, the last two the minute
            hour = String.format("%04d", time).substring(
                0,
                2
            ).toInt()
            // Padding to four digits keeps the split right for early hours: 730 becomes "0730", so
            // hour is 7 and minute is 30.
            minute = String.format("%04d", time).substring(
                2,
                4
            ).toInt()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reminder, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> (activity as MainActivity).backScreen()
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.showBottomNavigation(false)
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
        // setHour and setMinute exist only from API 23, so on older versions the picker is not
        // preset from the arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<TimePicker>(R.id.pickerTime).setHour(hour)
            requireView().findViewById<TimePicker>(R.id.pickerTime).setMinute(minute)
        }
        requireView().findViewById<Button>(R.id.buttonSet)
            .setOnClickListener {
                // Below API 23 the picker only offers the currentHour and currentMinute getters.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    hour = requireView().findViewById<TimePicker>(R.id.pickerTime).currentHour
                    minute = requireView().findViewById<TimePicker>(R.id.pickerTime).currentMinute
                } else {
                    hour = requireView().findViewById<TimePicker>(R.id.pickerTime).hour
                    minute = requireView().findViewById<TimePicker>(R.id.pickerTime).minute
                }
                Utils.saveSetting(activity as Context, "reminder_setting", 1)
                // Packs the time the same way onCreate unpacks it: 7:05 formats as "0705", which
                // is stored as 705.
                Utils.saveSetting(activity as Context, "reminder_hour", String.format(
                    "%02d%02d",
                    hour,
                    minute
                ).toInt())
                Utils.setReminder(
                    activity as Context,
                    hour,
                    minute
                )
                (activity as MainActivity).backScreen()
            }
        context?.let {
            val iconColor = it.getColorIcon()
            requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(
                iconColor,
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    companion object {
        private const val ARGS_TIME = "time"

        /**
         * Stores the HHmm time in the arguments so onCreate can read it back.
         */
        fun newInstance(time: Int) = ReminderFragment().apply {
            arguments = Bundle().apply {
                putInt(ARGS_TIME, time)
            }
        }
    }
}
