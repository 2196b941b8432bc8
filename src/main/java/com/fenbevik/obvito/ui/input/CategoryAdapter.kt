/*
 * Shows a list of Category items and tracks one selection by id. Every item click goes through
 * onItemViewClicked: the last position opens a blank CategoryEditFragment in whichever host
 * activity is showing it, and any other position becomes the selection and all rows are rebound.
 * The click listener is then called in every case. The attached RecyclerView is kept from attach
 * to detach so a clicked view can be mapped back to its adapter position.
 */
package com.fenbevik.obvito.ui.input

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.category.edit.CategoryEditFragment
import app.dialogs.AppUtils
import app.obvito.db.Category
import app.ui.binding.ItemCategoryBinding
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.drawable as ColorRes2
class CategoryAdapter(
    private val context: Context,
    private val itemClickListener: ViewHolder.OnItemClickListener,
    private val itemList: ArrayList<Category>
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * Non-null only between attach and detach; a click while it is null changes nothing but still
     * reaches the listener.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Compared by id during binding, so a different Category object with the same id still shows
     * as selected.
     */
    var selectedCategory: Category? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCategoryBinding.inflate(LayoutInflater.from(context), parent, false)
        // One handler serves all rows; the position is looked up at click time, so recycled views
        // map to their current item.
        binding.root.setOnClickListener(::onItemViewClicked)
        return ViewHolder(binding)
    }

    private fun onItemViewClicked(view: View) {
        val localRecyclerView = this.recyclerView

        if (localRecyclerView != null) {
            // The last position acts as an add entry: with 8 items, a click on position 7 opens
            // the editor instead of selecting.
            if ((localRecyclerView.adapter?.itemCount ?: 0) - 1 == localRecyclerView.getChildAdapterPosition(view)) {

                val inputFragment2 = itemClickListener as? InputFragment2
                // Falls back to type 0 when the listener is not an InputFragment2.
                val inputType = inputFragment2?.getInputType() ?: 0

                // MainActivity replaces its fragment with a back-stack entry,
                // CalendarInputActivity pushes through showFragment, and any other context does
                // nothing.
                when (context) {
                    is MainActivity -> context.replaceFragment(CategoryEditFragment.newInstance(inputType, null), true )
                    is CalendarInputActivity -> context.showFragment(CategoryEditFragment.newInstance(inputType, null))
                }
            } else {
                val adapterPosition = localRecyclerView.getChildAdapterPosition(view)
                // getChildAdapterPosition returns -1 for a view without a bound position, which
                // this range check drops.
                if (adapterPosition >= 0 && adapterPosition < itemList.size) {
                    selectedCategory = itemList[adapterPosition]
                    // Thông báo cho adapter để cập nhật giao diện người dùng và hiển thị nó được chọn
                    notifyDataSetChanged()
                }
            }
        }
        // Always reports position 0, whichever row was clicked, including the add entry.
        itemClickListener.onItemClick(view, 0)
    }

    private fun applyColorFilter(imageView: ImageView, colorString: String?) {
        try {
            // Color.parseColor rejects a null or badly formed string; the catch clears the filter
            // so a recycled view does not keep the previous row's tint.
            imageView.setColorFilter(Color.parseColor(colorString), android.graphics.PorterDuff.Mode.SRC_IN)
        } catch (e: Exception) {
            imageView.clearColorFilter()
            e.printStackTrace()
        }
    }

    fun selectCategory(data: Category) {
        selectedCategory = data
        // Rebinds every row so the old and new selection both update.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    private fun bindItem(holder: ViewHolder, position: Int) {
        val item = itemList[position]

        holder.binding.run {
            // A row whose id is 999 shows only its label text; every other row shows icon and
            // name.
            if (item.id == 999L) {
                imageCategory.visibility = View.GONE
                textCategory.visibility = View.GONE
                textCategoryLabel.visibility = View.VISIBLE
                textCategoryLabel.text = item.getLocalizedName(context)
            } else {
                imageCategory.visibility = View.VISIBLE
                textCategory.visibility = View.VISIBLE
                textCategoryLabel.visibility = View.GONE
            }
        }
        val resIcon = AppUtils.getCategoryIconRes(context, item.categoryId)
        // -1 means no icon was found, and the image is hidden even for a normal row.
        if (resIcon != -1) {
            holder.binding.imageCategory.setImageResource(resIcon)
        } else {
            holder.binding.imageCategory.visibility = View.GONE
        }
        applyColorFilter(holder.binding.imageCategory, item.color)
        // With no selection this compares against null, so no row is marked selected.
        holder.binding.root.isSelected = item.id == selectedCategory?.id
        holder.binding.textCategory.text = item.getLocalizedName(context)
         val typedValue = android.util.TypedValue()
        // The theme attribute is resolved on every bind, following references, and its data is
        // used directly as the text color of both labels.
        context.theme.resolveAttribute(AttrRes.categoryTextColor, typedValue, true)

        // The background is reset on each bind so every recycled row gets the same item drawable.
        holder.binding.layoutCategory.setBackgroundResource(ColorRes2.bg_category_item)
        holder.binding.textCategory.setTextColor(typedValue.data)
        holder.binding.textCategoryLabel.setTextColor(typedValue.data)
    }

    override fun getItemCount(): Int = itemList.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    class ViewHolder(val binding: ItemCategoryBinding) : RecyclerView.ViewHolder(binding.root) {

        fun interface OnItemClickListener {
            fun onItemClick(view: View, position: Int)
        }
    }
}
