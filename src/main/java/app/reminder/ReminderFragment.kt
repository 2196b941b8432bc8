/*
 * Shows a full-screen time picker for choosing a reminder time, seeded from an HHMM integer
 * argument. The hour and minute fields are the shared state: onCreate decodes them, the picker's
 * listener updates them, and rebuilding the picker in refreshLayout reads them back, so the chosen
 * time survives a rebuild. Saving stores an enabled flag and the HHMM value through AppUtils,
 * schedules the reminder and asks MainActivity to refresh.
 */
package app.reminder

import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.dialogs.AppUtils
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.style as StyleRes
import app.ui.base.BaseFragment2
import app.ui.binding.FragmentReminderBinding
import com.fenbevik.obvito.arch.extensions.createColorStateList
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getDialogWidth
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.ui.main.MainActivity

class ReminderFragment :
    BaseFragment2() {

    private var hour = 0
    private var minute = 0
    /**
     * Raw HHMM argument, such as 930 for 09:30.
     */
    private var encodedTime = 0
    private lateinit var binding: FragmentReminderBinding
    private var timePicker: TimePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            // A missing argument reads as 0, which decodes to 00:00; 930 pads to "0930", giving
            // hour 9 and minute 30.
            encodedTime = it.getInt(EXTRA_TIME)
            // The time is stored as HHMM; pad to four digits before splitting.
            hour = String.format("%04d", encodedTime).substring(0, 2).toInt()
            minute = String.format("%04d", encodedTime).substring(2, 4).toInt()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentReminderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation is handled by refreshing MainActivity's fragment, and the item is
            // still passed on to super.
            android.R.id.home -> {
                (activity as MainActivity).refreshFragment()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.apply {
            // Hides the activity's navigation while this screen is shown.
            setNavigationVisible(false)
        }

        setHasOptionsMenu(true)

        (activity as? AppCompatActivity)?.also {
            // The fragment's toolbar becomes the action bar, so the up arrow appears and its
            // clicks reach onOptionsItemSelected.
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        setupTimePicker()

        binding.saveButton.layoutParams.width = requireContext().getDialogWidth()
        binding.saveButton.setOnClickListener {
            onSaveClick(it)
        }
        // Tints the up arrow with the accent color, and SRC_IN keeps the icon's shape.
        context?.also { ctx ->
            binding.toolbar.navigationIcon?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ctx.getAccentColor(),
                    BlendModeCompat.SRC_IN
                )
            )
        }
        binding.saveButton.backgroundTintList =
            createColorStateList(requireContext().getThemeColor(AttrRes.accentColor))
    }

    /**
     * Re-applies the save button width and rebuilds the time picker.
     */
    override fun refreshLayout() {
        super.refreshLayout()

        binding.saveButton.layoutParams.width = requireContext().getDialogWidth()
        setupTimePicker()
    }

    /**
     * Reads the picker through the hour and minute properties on API 23 and up, or through the
     * older currentHour and currentMinute; with no picker, both fall back to 0.
     */
    private fun onSaveClick(view: View) {
        if (Build.VERSION.SDK_INT >= 23) {
            hour = timePicker?.hour ?: 0
            minute = timePicker?.minute ?: 0
        } else {
            hour = timePicker?.currentHour ?: 0
            minute = timePicker?.currentMinute ?: 0
        }
        AppUtils.setSetting(activity, KEY_SETTING, 1)
        // Stores the time as HHMM, so 7:05 becomes "0705" and then 705, which onCreate's padding
        // decodes back.
        String.format("%02d%02d", hour, minute).also {
            AppUtils.setSetting(activity, KEY_HOUR, it.toInt())
        }
        AppUtils.scheduleReminder(
            context = requireContext(),
            hour = hour,
            minute = minute,
        )

        (activity as? MainActivity)?.apply {
            refreshFragment()
        }
    }

    /**
     * Builds a fresh themed TimePicker on each call, seeds it with hour and minute, and replaces
     * the container's children, so repeated calls leave only one picker; without a context nothing
     * changes.
     */
    private fun setupTimePicker() {
        // Set a custom time picker.
        context?.also { context ->

            timePicker = TimePicker(
                ContextThemeWrapper(context, StyleRes.timePickerStyle), null, 0
            )
            timePicker?.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

            if (Build.VERSION.SDK_INT >= 23) {
                timePicker?.hour = hour
                timePicker?.minute = minute
            } else {
                timePicker?.currentHour = hour
                timePicker?.currentMinute = minute
            }

            // Keeps hour and minute current, so a rebuild from refreshLayout shows the user's
            // latest choice.
            timePicker?.setOnTimeChangedListener { view, newHour, newMinute ->
                onTimeChanged(view, newHour, newMinute)
            }

            binding.pickerContainer.also {
                it.removeAllViews()
                timePicker?.also { picker -> it.addView(picker) }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onTimeChanged(view: TimePicker?, newHour: Int, newMinute: Int) {
        hour = newHour
        minute = newMinute
    }

    /**
     * Keys for the AppUtils settings and for the HHMM fragment argument.
     */
    companion object {
        // Settings keys
        private final const val KEY_SETTING = "reminder_setting"
        private final const val KEY_HOUR = "reminder_hour"
        // Extras
        final const val EXTRA_TIME = "time"
    }
}
