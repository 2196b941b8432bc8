/*
 * Builds the settings view in code as a radio group with one button per AmountType. The button
 * whose ordinal matches the stored amount_calendar value starts checked. Tapping a button stores
 * that type's ordinal at once, with no separate save step.
 */
package app.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.dialogs.AppUtils
import app.ui.base.BaseFragment2
import model.AmountType

/**
 * The calendar tab's settings screen: which amounts the calendar's days show (amount_calendar),
 * the same choices as the settings list's picker.
 */
class TabSettingsFragment : BaseFragment2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A stored value that does not parse as an integer leaves current null, so no button
        // starts checked.
        val current = AppUtils.helper.getSetting(activity, "amount_calendar").toString().toIntOrNull()
        return RadioGroup(requireContext()).apply {
            AmountType.values().forEach { type ->
                addView(RadioButton(context).apply {
                    // RadioGroup tracks its checked button by view id, so each button gets its own
                    // distinct id.
                    id = View.generateViewId()
                    text = getString(type.labelRes())
                    isChecked = type.ordinal == current
                    setOnClickListener { AppUtils.helper.setSetting(activity, "amount_calendar", type.ordinal) }
                })
            }
        }
    }

    companion object {
        fun newInstance() = TabSettingsFragment()
    }
}
