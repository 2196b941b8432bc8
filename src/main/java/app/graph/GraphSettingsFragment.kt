/*
 * Builds one radio button per label from two parallel resource arrays, checks the one whose value
 * equals the stored display_order_graph, and saves a button's value as soon as it is tapped.
 */
package app.graph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.dialogs.AppUtils
import app.ui.base.BaseFragment2
import com.fenbevik.obvito.R

/**
 * The graph settings screen: the order of the report's graph and list (display_order_graph), the
 * same choices as the settings list's picker.
 */
class GraphSettingsFragment : BaseFragment2() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val labels = resources.getStringArray(R.array.entry4_labels)
        val values = resources.getIntArray(R.array.entry4_values)
        // A missing or non-numeric setting gives null, so no button starts checked.
        val current = AppUtils.helper.getSetting(activity, "display_order_graph").toString().toIntOrNull()
        return RadioGroup(requireContext()).apply {
            // values must have at least as many entries as labels, or indexing it throws.
            labels.forEachIndexed { index, label ->
                addView(RadioButton(context).apply {
                    // Distinct ids let the RadioGroup keep only one button checked at a time.
                    id = View.generateViewId()
                    text = label
                    isChecked = values[index] == current
                    setOnClickListener { AppUtils.helper.setSetting(activity, "display_order_graph", values[index]) }
                })
            }
        }
    }

    companion object {
        fun newInstance() = GraphSettingsFragment()
    }
}
