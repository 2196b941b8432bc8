/*
 * Shows one list row per DataDailyData, with the category icon tinted in the category colour, the
 * category name, the amount, and that amount's share of the whole list's total. The category is
 * looked up through Utils.getCategory each time a row is bound. The adapter keeps the RecyclerView
 * it is attached to, so that a click can be turned into an adapter position. It records that
 * position as selectedIndex and hands the clicked item to the listener.
 */
package com.fenbevik.obvito.report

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
import com.fenbevik.obvito.db.DataDailyData

class ByCategoryAdapter(
    private val context: Context,
    private val itemClickListener: RecyclerViewHolder.ItemClickListener?,
    val itemList: ArrayList<DataDailyData>
) :
    RecyclerView.Adapter<ByCategoryAdapter.RecyclerViewHolder>() {

    /**
     * Non-null only between attach and detach. The click handler needs it to turn a clicked view
     * into an adapter position.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Stays NO_POSITION until the first click. Within this class it is written only by the click
     * handler.
     */
    private var mChoiceIndex = RecyclerView.NO_POSITION

    val selectedIndex: Int
        get() = mChoiceIndex

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_calendar_dailydata, parent, false)
        // Set once per created view. The position is looked up at click time because recycled
        // holders get bound to other rows.
        view.setOnClickListener { view: View ->
            if (mRecyclerView == null) {
                return@setOnClickListener
            }
            val position = mRecyclerView!!.getChildAdapterPosition(view)
            // getChildAdapterPosition returns NO_POSITION when the view no longer maps to an
            // adapter item. The click is then ignored.
            if (position == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            mChoiceIndex = position
            val itemData = itemList[mChoiceIndex]
            //カテゴリ詳細表示
            itemClickListener?.onItemClick(view, itemData)
        }
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        if (1 <= position && position < itemList.size) {
            val lastData = itemList[position - 1]
        }
        val data = itemList[position]
        // Rows are recycled, so each bind sets the visibility, image, filter and texts again
        // rather than relying on earlier values.
        holder.imageCategory.visibility = View.VISIBLE
        val category: DataCategory? = Utils.getCategory(context, data.categoryId)

        // The icon is tinted only when the category has a non-empty colour string.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (category != null && category.color != null && category.color!!.isNotEmpty()) {
            holder.imageCategory.setImageResource(category.resourceId)
            holder.imageCategory.setColorFilter(
                Color.parseColor(category.color),
                PorterDuff.Mode.SRC_IN
            )
            holder.textCategory.text = category.getName(context)
        } else {
            // Clears the icon and tint so a recycled row does not keep the previous category's
            // look.
            holder.imageCategory.setImageDrawable(null)
            holder.imageCategory.clearColorFilter()
            holder.textCategory.text = context.getString(R.string.no_category)
        }

        holder.textMemo.text = ""
        holder.textAmount.text = Utils.toNumberStr(data.amount)

        // The total is summed over the whole list on every bind. For amounts 300 and 700, the
        // total is 1000 and the first row shows "30.0%". If every amount is zero, every row
        // shows "0.0%".
        var total = 0L
        for (itemData in itemList) total = total + itemData.amount
        // The amount is converted to Double before dividing, which avoids integer division that
        // would give 0 for every share below the total. "%%" prints a literal percent sign. The
        // default locale decides the decimal separator.
        holder.textPct.text = String.format("%.1f%%", if (total == 0L) 0.0 else data.amount.toDouble() / total  * 100)
        holder.textPct.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The five child views are looked up once, when the holder is created.
     */
    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageCategory: ImageView = itemView.findViewById(R.id.imageCategory)
        val textCategory: TextView = itemView.findViewById(R.id.textCategory)
        val textMemo: TextView = itemView.findViewById(R.id.textMemo)
        val textAmount: TextView = itemView.findViewById(R.id.textAmount)
        val textPct: TextView = itemView.findViewById(R.id.textPct)

        /**
         * Gets the clicked row view and its DataDailyData.
         */
        interface ItemClickListener {
            fun onItemClick(view: View, data: DataDailyData)
        }
    }
}
