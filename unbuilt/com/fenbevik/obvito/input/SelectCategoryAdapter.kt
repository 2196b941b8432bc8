/*
 * Shows the categories in itemList as selectable rows and marks the row whose id equals the id of
 * mChoiceData. A tap on the last adapter position opens CategoryMainFragment through the host
 * activity. A tap on any other row stores that item as the choice and rebinds every row. Every tap
 * then reaches itemClickListener with position 0. A row whose id is 999 is drawn as a text-only
 * entry instead of an icon with a name.
 */
package com.fenbevik.obvito.input

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.calendar.CalendarInputActivity
import com.fenbevik.obvito.db.DataCategory
import com.fenbevik.obvito.others.category.CategoryMainFragment

class SelectCategoryAdapter(
    private val context: Context,
    private val itemClickListener: RecyclerViewHolder.ItemClickListener,
    private val itemList: ArrayList<DataCategory>
    ) : RecyclerView.Adapter<SelectCategoryAdapter.RecyclerViewHolder>() {

    /**
     * Set on attach and cleared on detach; while it is null a tap changes no selection and only
     * calls the listener.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Each attach to a RecyclerView appends the default categories from Utils, so attaching twice
     * adds them twice.
     */
    private var mImageList: ArrayList<DataCategory> = ArrayList()

    /**
     * The selected row is found by comparing id, not by reference, so any object with a matching
     * id highlights that row.
     */
    var mChoiceData: DataCategory? = null

    /**
     * Rebinds all rows because the previously selected row may be anywhere in the list.
     */
    fun setSelectedData(data: DataCategory) {
        mChoiceData = data
        notifyDataSetChanged()
    }

    /**
     * Changes only categoryId, and does so in place. When the choice came from a tap it is the
     * same object as in itemList, so that row's icon changes on rebind. If nothing is chosen, only
     * the rebind happens.
     */
    fun setSelectedData(id: Int) {
        mChoiceData?.categoryId = id
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView

        val listData = Utils.getDefaultCategories(context)
        if (null != listData) {
            mImageList.addAll(listData)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_select_category, parent, false)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The local copy lets the mutable property be smart-cast after the null check.
                val recyclerView = mRecyclerView
                if (null != recyclerView) {
                    // the last item opens the category management screen
                    if (recyclerView.adapter!!.itemCount - 1 == recyclerView.getChildAdapterPosition(v)) {
                        // The category screen gets the type of the InputPageFragment listener, or
                        // 0 for any other listener.
                        val mType = if (itemClickListener is InputPageFragment) {
                            itemClickListener.mType
                        } else {
                            0
                        }
                        // Any host other than these two activities opens nothing.
                        if (context is MainActivity) {
                            context.nextScreen(CategoryMainFragment.newInstance(mType), true)
                        } else if (context is CalendarInputActivity) {
                            context.nextScreen(CategoryMainFragment.newInstance(mType), true)
                        }
                    } else {
                        // getChildAdapterPosition returns -1 for a view that is not bound, so the
                        // range check skips such taps instead of indexing out of bounds.
                        val position = recyclerView.getChildAdapterPosition(v)
                        if (0 <= position && position < itemList.size) {
                            mChoiceData = itemList[position]
                            notifyDataSetChanged()
                        }
                    }
                }
                // Runs after the selection has been updated, for every tap including the last row,
                // and always passes 0 as the position.
                itemClickListener.onItemClick(v, 0)
            }
        })
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val itemData = itemList[position]
        // The row with id 999 shows only textEdit, which carries its name; the icon and the name
        // label are hidden.
        if (itemData.id == 999L) {
            holder.imageCategory.visibility = View.GONE
            holder.textCategory.visibility = View.GONE
            holder.textEdit.visibility = View.VISIBLE
            holder.textEdit.text = itemData.getName(context)
        } else {
            holder.imageCategory.visibility = View.VISIBLE
            holder.textCategory.visibility = View.VISIBLE
            holder.textEdit.visibility = View.GONE
        }

        val drawableID = Utils.getCategoryResourceID(context, itemData.categoryId)
        // On -1 the image is cleared, so a recycled view does not keep its previous icon.
        if (drawableID != -1) {
            holder.imageCategory.setImageResource(drawableID)
        } else {
            holder.imageCategory.setImageDrawable(null)
        }

        val colorStr = itemData.color
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse. An empty
        // or null color leaves the current filter untouched.
        if (!colorStr.isNullOrEmpty()) {
            holder.imageCategory.setColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.SRC_IN)
        }

        // Reset first because a recycled view may still be marked selected from its previous row.
        holder.itemView.isSelected = false
        val selectedData = mChoiceData
        if (selectedData != null && itemData.id == selectedData.id) {
            holder.itemView.isSelected = true
        }

        holder.textCategory.text = itemData.getName(context)

        // set textColor
        val typedValue = TypedValue()
        // Resolves the theme's fontPrimary attribute; typedValue.data is then used as the colour
        // for both text views.
        context.theme.resolveAttribute(R.attr.fontPrimary, typedValue, true)

        holder.layoutCategory.setBackgroundResource(R.drawable.item_category_bg_frame)
        holder.textCategory.setTextColor(typedValue.data)
        holder.textEdit.setTextColor(typedValue.data)
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Looks up the four child views once, when the holder is created, so binding does no view
     * searches.
     */
    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageCategory: ImageView = itemView.findViewById(R.id.imageCategory)
        val textCategory: TextView = itemView.findViewById(R.id.textCategory)
        val textEdit: TextView = itemView.findViewById(R.id.textEdit)
        val layoutCategory: RelativeLayout = itemView.findViewById(R.id.layoutCategory)

        /**
         * Callback the adapter invokes with the tapped view after handling a tap.
         */
        interface ItemClickListener {
            fun onItemClick(view: View, position: Int)
        }
    }
}
