/*
 * Shows categories as icons in a RecyclerView and keeps one of them marked as chosen. The chosen
 * row is tracked both by its position (choiceIndex) and by its category id (selectedCategoryId). A
 * click updates both, redraws the old and new rows, then reports the category to the listener.
 * Callers that set selectedCategoryId from outside call setSelectedIndex so the position follows,
 * and setColor retints only the chosen row.
 */
package com.fenbevik.obvito.others.category

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.db.DataCategory

class CategoryImageAdapter(private val context: Context, private val itemClickListener: RecyclerViewHolder.ItemClickListener, val itemList: List<DataCategory>) : RecyclerView.Adapter<CategoryImageAdapter.RecyclerViewHolder>() {
    private val imageList = ArrayList<DataCategory>()
    private var recyclerView: RecyclerView? = null
    /**
     * Position of the chosen row, -1 while nothing is chosen; the click handler, setColor and the
     * tint in onBindViewHolder all use it.
     */
    private var choiceIndex = -1
    var selectedCategoryId: Int = -1
    /**
     * Tint for the chosen icon, kept as a string that Color.parseColor must accept when a row is
     * bound.
     */
    private var color = "#FF00CC"

    fun getSelectedIndex(): Int {
        return choiceIndex
    }

    /**
     * Scans itemList for the first entry whose category id equals selectedCategoryId and stores
     * its position, e.g. ids [3, 7, 9] with selectedCategoryId 7 gives choiceIndex 1. If no entry
     * matches, or the list is empty, choiceIndex keeps its earlier value. No rows are redrawn
     * here.
     */
    fun setSelectedIndex() {
        val lastIndex = itemList.size - 1
        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                if (itemList[i].getCategoryId() == selectedCategoryId) {
                    choiceIndex = i
                    break
                }
            }
        }
    }

    /**
     * Only the row at choiceIndex is redrawn with the new tint, so the selection should be settled
     * before this is called.
     */
    fun setColor(color: String) {
        this.color = color
        notifyItemChanged(choiceIndex)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so the click handler can map an item view back to its adapter position.
        this.recyclerView = recyclerView
        val list = Utils.getDefaultCategories(context)
        if (list != null) {
            imageList.addAll(list)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_select_category, parent, false)
        val imageView = itemView.findViewById<ImageView>(R.id.imageCategory)
        val layoutParams = itemView.layoutParams
        // The row height comes from the minimum height of the drawable that the layout already
        // puts in imageCategory, and the image is fitted into that height.
        layoutParams.height = imageView!!.drawable.minimumHeight
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.layoutParams.height = layoutParams.height
        itemView.layoutParams = layoutParams
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (recyclerView != null) {
                    // getChildAdapterPosition gives -1 when the view has no current adapter
                    // position, and the click is then ignored.
                    val position = recyclerView!!.getChildAdapterPosition(itemView)
                    if (position != -1) {
                        // The old position is saved before choiceIndex moves so that row loses its
                        // tint; e.g. going from 2 to 5 redraws row 5 and then row 2.
                        val old = choiceIndex
                        choiceIndex = position
                        selectedCategoryId = itemList[choiceIndex].getCategoryId()
                        notifyItemChanged(choiceIndex)
                        if (old != -1) {
                            notifyItemChanged(old)
                        }
                        // The listener is called after both rows are queued for redraw, with the
                        // tapped view and its category.
                        itemClickListener.onImageClick(itemView, itemList[choiceIndex])
                    }
                }
            }
        })
        return RecyclerViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val data = itemList[position]
        holder.imageCategory.setImageResource(data!!.resourceId)
        // Only the icon is shown, so the label and edit views from the row layout are hidden on
        // every bind.
        holder.textCategory.visibility = View.GONE
        holder.textEdit.visibility = View.GONE
        // A row counts as selected when it sits at choiceIndex or its category id equals
        // selectedCategoryId.
        if (position == choiceIndex || data.getCategoryId() == selectedCategoryId) {
            holder.itemView.isSelected = true
            holder.imageCategory.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        } else {
            holder.itemView.isSelected = false
            holder.imageCategory.clearColorFilter()   // clear when the item is reused.
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    // ----------------------------------------_
    // ViewHolder
    // ----------------------------------------_
    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val imageCategory: ImageView = itemView.findViewById(R.id.imageCategory)
        val textCategory: TextView = itemView.findViewById(R.id.textCategory)
        val textEdit: TextView = itemView.findViewById(R.id.textEdit)

        /**
         * Implemented by the owner of the adapter to learn which category was tapped.
         */
        interface ItemClickListener {
            fun onImageClick(view: View, data: DataCategory)
        }
    }
}
