/*
 * Shows one row for each AppLanguage entry and tracks which row is selected. Each label joins the
 * enum's detail text with the string-array entry at the same position. A tap stores the row's
 * position, rebinds every row so only the selected one shows its indicator, and reports the
 * position to the OptionSelectionListener.
 */
package ui.settings2

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemSettingsOptionBinding
import model.AppLanguage
import com.fenbevik.obvito.R.array as ArrayResources
import com.fenbevik.obvito.R.attr as AttrRes
class SettingsOptionAdapter(
    val context: Context,
    private val listener: OptionSelectionListener,
    selectedIndex: Int,
) : RecyclerView.Adapter<SettingsOptionAdapter.OptionViewHolder>() {

    /**
     * Can be written only inside the adapter. The value may be negative, which is why
     * getSelectedPosition clamps it.
     */
    var selectedIndex: Int = selectedIndex
        private set

    fun getSelectedPosition(): Int {
        // For example, -1 becomes 0, and 3 stays 3.
        return if (selectedIndex < 0) 0 else selectedIndex
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val binding = ItemSettingsOptionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        val viewHolder = OptionViewHolder(binding)
        // The listener is attached once per holder. The position is read when the tap happens, so
        // a recycled holder reports the row it currently shows.
        binding.container.setOnClickListener { onItemClicked(viewHolder) }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return AppLanguage.values().size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(position)
    }

    private fun onItemClicked(holder: OptionViewHolder) {
        selectedIndex = holder.bindingAdapterPosition
        // Rebinding every row hides the indicator on the previously selected row.
        notifyDataSetChanged()
        listener.onOptionSelected(holder.bindingAdapterPosition)
    }

    inner class OptionViewHolder(private val binding: ItemSettingsOptionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            val typedValue = TypedValue()
            itemView.context.theme.resolveAttribute(AttrRes.colorSurface, typedValue, true)
            val color = typedValue.data
            binding.container.setBackgroundColor(color)

            // The settings_options array needs at least as many entries as AppLanguage has values;
            // otherwise this lookup goes out of bounds.
            val item =
                AppLanguage.values()[position].detail + " (" + context.resources.getStringArray(ArrayResources.settings_options)[position] + ")"
            binding.titleView.text = item
            binding.selectedIndicator.visibility =
                if (position == selectedIndex) View.VISIBLE else View.INVISIBLE
        }
    }
}
