/*
 * Lists categories with an icon, a tint and a name, and opens an edit screen when a row is tapped.
 * The adapter holds its RecyclerView only between attach and detach, and the row click listener
 * needs it to turn the tapped view into a position, so clicks that arrive while detached do
 * nothing. A tap records the position as the selected index and asks the hosting MainActivity to
 * show CategoryEditFragment for that category, so the context must be a MainActivity.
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

import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.db.DataCategory

/**
 * Rows are drawn from itemList, and a click looks up its category in itemList at the same index.
 */
class CategoryAdapter(
    private val context: Context,
    private val itemClickListener: RecyclerViewHolder.ItemClickListener,
    val itemList: ArrayList<DataCategory>
) : RecyclerView.Adapter<CategoryAdapter.RecyclerViewHolder>() {
    private var mImageList: ArrayList<DataCategory> = arrayListOf()
    private var mRecyclerView: RecyclerView? = null
    /**
     * The index is -1 until a row is tapped, and selectedIndex exposes it read-only.
     */
    private var mChoiceIndex = -1

    val selectedIndex: Int
        get() = mChoiceIndex

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView

        // getDefaultCategories may return null, and in that case nothing is added.
        Utils.getDefaultCategories(context)?.let {
            mImageList.addAll(it)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_category, parent, false)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mRecyclerView !=null) {
                    // getChildAdapterPosition returns NO_POSITION for a view that is being removed
                    // or not yet laid out. The early return keeps itemList from being indexed with
                    // -1.
                    val position = mRecyclerView!!.getChildAdapterPosition(v)
                    if (position == RecyclerView.NO_POSITION) return
                    mChoiceIndex = position
                    val category = itemList[mChoiceIndex]
                    val mainActivity = context as MainActivity
                    mainActivity.nextScreen(
                        CategoryEditFragment.newInstance(
                            category.type,
                            category
                        ), true
                    )
                }
            }
        })
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val category = itemList[position]
        // Only the category whose id is 999 hides its icon. Views are recycled, so the else branch
        // must reset visibility to VISIBLE or a reused view would stay hidden.
        if (category.id == 999L) {
            holder.imageCategory.visibility = View.GONE
        } else {
            holder.imageCategory.visibility = View.VISIBLE
        }
        val imageId = category.categoryId

        // categoryId is passed directly as a drawable resource id.
        holder.imageCategory.setImageResource(imageId)
        val color = category.color
        // An empty color string skips the tint. Color.parseColor throws IllegalArgumentException
        // on a non-empty string it cannot parse.
        if (color.isNotEmpty()) {
            holder.imageCategory.setColorFilter(
                Color.parseColor(color),
                PorterDuff.Mode.SRC_IN
            )
        }
        // The click handler calls no notify method, so this highlight changes only when rows are
        // bound again.
        holder.itemView.isSelected = position == mChoiceIndex

        holder.textCategory.text = category.getName(context)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Looks up the icon and label views once for each inflated row.
     */
    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageCategory: ImageView = itemView.findViewById(R.id.imageCategory)
        val textCategory: TextView = itemView.findViewById(R.id.textCategory)

        interface ItemClickListener {
            fun onItemClick(view: View, position: Int)
        }
    }

}
