/*
 * Shows category icons and lets one be selected, tracking the choice both as an adapter position
 * and as a category id. A click looks up the clicked row's position through the attached
 * RecyclerView, updates both values and redraws the old and new rows. bindItem tints the selected
 * row with the highlight color and clears the tint on the others. Callers can preselect by id with
 * setSelectedPosition, which maps the id to a position, and can change the highlight color, which
 * redraws the selected row.
 */
package app.category.edit

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.obvito.db.Category
import app.ui.binding.IconItemBinding

/** カラーアダプタ  */
class ColorAdapter2(private val context: Context, private val itemList: List<Category?>) : RecyclerView.Adapter<ColorAdapter2.IconViewHolder?>() {
    /**
     * -1 means nothing is selected.
     */
    private var selectedPosition: Int = -1
    /**
     * A row is highlighted when either its position or its id matches. An id set before positions
     * are resolved therefore still highlights the right row.
     */
    var selectedId: Int = -1
    /**
     * Set only while attached. A click arriving while this is null is ignored.
     */
    private var recyclerView: RecyclerView? = null

    /** ViewHolder クラス  */
    class IconViewHolder(val binding: IconItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /** ハイライトの色  */
    private var highlightColor = "#FF00CC"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val binding: IconItemBinding = IconItemBinding.inflate(LayoutInflater.from(context), parent, false)
        val layoutParams: ViewGroup.LayoutParams = binding.root.getLayoutParams()
        // The row height is taken from the minimum height of the icon drawable the layout holds at
        // inflation, before any item image is set.
        layoutParams.height = binding.icon.drawable.minimumHeight
        binding.icon.scaleType = ImageView.ScaleType.FIT_CENTER
        binding.icon.layoutParams.height = layoutParams.height
        binding.root.setLayoutParams(layoutParams)

        // The listener is set once per holder, and the position is looked up at click time, so a
        // reused holder reports its current row.
        binding.root.setOnClickListener { view: View? ->
            val rv: RecyclerView? = recyclerView
            if (rv != null) {
                val newPosition: Int = rv.getChildAdapterPosition(binding.root)
                if (newPosition != RecyclerView.NO_POSITION) {
                    val oldPosition: Int = selectedPosition
                    selectedPosition = newPosition
                    // For example, old position 2 and new position 5: selection becomes 5, its id
                    // is read from the list, and rows 5 and 2 are redrawn. A null list entry makes
                    // !! throw.
                    selectedId = itemList.get(selectedPosition)!!.categoryId
                    notifyItemChanged(selectedPosition)
                    // -1 means no earlier selection, so there is no old row to redraw.
                    if (oldPosition != -1) { notifyItemChanged(oldPosition) }
                }
            }
        }

        return IconViewHolder(binding)
    }


    /** 指定されたアイテムをバインドする  */
    private fun bindItem(holder: IconViewHolder, position: Int) {
        val item: Category? = itemList.get(position)
        // The item's type is used as the drawable resource id. The badge and overlay are always
        // hidden in this adapter.
        holder.binding.icon.setImageResource(item!!.type)
        holder.binding.badge.visibility = View.GONE
        holder.binding.overlay.visibility = View.GONE

        // 選択されたアイテムの背景色を設定
        if (position == selectedPosition || item.categoryId == selectedId) {
            holder.itemView.isSelected = true
            // SRC_IN replaces the icon's own colors with the highlight color inside the icon's
            // shape.
            holder.binding.icon.setColorFilter(Color.parseColor(this.highlightColor), PorterDuff.Mode.SRC_IN)
        }
        else {
            holder.itemView.isSelected = false
            holder.binding.icon.clearColorFilter()
        }
    }

    /** ハイライトの色を設定する  */
    fun setHighlightColor(colorValue: String) {
        this.highlightColor = colorValue
        // Only the selected row is redrawn, because no other row shows the highlight.
        notifyItemChanged(selectedPosition)
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        this.bindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /** Selects the row of the given category id; the id is what getSelectedPosition reports. */
    fun setSelectedPosition(categoryId: Int) {
        selectedId = categoryId
        selectPositionById()
    }

    fun getSelectedPosition(): Int = selectedId

    /**
     * Unlike getSelectedPosition, which returns the id, this returns the adapter position.
     */
    fun getSelectedItemPosition(): Int = selectedPosition

    /**
     * Same as setHighlightColor.
     */
    fun setSelectedColor(colorValue: String) = setHighlightColor(colorValue)

    /** 選択中のIDに一致するアイテムがあれば、その位置を選択位置にする  */
    fun selectPositionById() {
        val maxPosition: Int = itemList.size - 1
        // index is -1 when no item has the id, and then selectedPosition keeps its old value. No
        // notify is sent, so rows show the change at their next bind.
        val index: Int = itemList.indexOfFirst { it!!.categoryId == selectedId }
        if (maxPosition >= 0 && index != -1) {
            selectedPosition = index
        }
    }
}
