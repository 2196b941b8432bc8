/*
 * Shows a list of color strings as swatches in a RecyclerView and tracks one selected swatch. Each
 * row's click handler finds its position through the attached RecyclerView, stores that position
 * and its color, rebinds the old and new rows so their selected state updates, and passes the
 * color to the listener. Binding fills each swatch and marks it selected when its position
 * matches.
 */
package app.category.edit

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemColorBinding

class ColorAdapter(
    private val context: Context,
    private val clickListener: ColorViewHolder.OnColorSelectedListener,
    private val colors: ArrayList<String>
) :
    RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    companion object {
        private const val TRANSPARENT_COLOR = "#00000000"
    }
    /**
     * NO_POSITION means no swatch is selected, so binding highlights no row.
     */
    var selectedPosition = RecyclerView.NO_POSITION
    private var recyclerView: RecyclerView? = null
    /**
     * Stays transparent until the first handled click.
     */
    var selectedColor = TRANSPARENT_COLOR

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Clicks resolve their position through this reference, so they do nothing while it is
        // null.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemCount(): Int = colors.size

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val binding = ItemColorBinding.inflate(LayoutInflater.from(context), parent, false)
        binding.root.setOnClickListener { view ->
            handleItemClick(binding, view)
        }
        return ColorViewHolder(
            binding
        )
    }

    // Selects the clicked item, refreshes the old and new selection and reports the chosen color.
    private fun handleItemClick(binding: ItemColorBinding, view: View) {
        recyclerView?.let {
            val previousPosition = selectedPosition
            val clickedPosition = it.getChildAdapterPosition(binding.root)
            // A row being removed or not yet laid out reports NO_POSITION; the click is then
            // ignored and the selection is unchanged.
            if (clickedPosition == RecyclerView.NO_POSITION) {
                return@let
            }
            selectedPosition = clickedPosition
            selectedColor = colors[selectedPosition]
            notifyItemChanged(selectedPosition)
            // On the first click there is no earlier row to refresh.
            if (previousPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(previousPosition)
            }
            clickListener.onColorSelected(selectedColor)
        }
    }

   override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val color = colors[position]
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        holder.binding.colorView.setBackgroundColor(Color.parseColor(color))
        holder.itemView.isSelected = position == selectedPosition
    }

    class ColorViewHolder constructor(val binding: ItemColorBinding) :
        RecyclerView.ViewHolder(binding.root) {

        interface OnColorSelectedListener {
            fun onColorSelected(colorValue: String)
        }
    }
}
