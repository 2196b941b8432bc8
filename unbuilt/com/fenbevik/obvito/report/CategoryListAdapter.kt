/*
 * Fills each RecyclerView row with one daily record from itemList: the category icon tinted with
 * the category colour, the category name, the formatted amount, the currency unit, and the
 * amount's share of the whole list as a percentage. The adapter holds the RecyclerView only while
 * it is attached. The click handler uses it to turn a tapped row back into its adapter position,
 * stores that in selectedIndex, and passes the record to the ReportFragment's onItemClick. Taps
 * that arrive while the adapter is detached do nothing.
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
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.getNumberFormatCurrency
import com.fenbevik.obvito.getUnitCurrency

@Suppress("DEPRECATION")
class CategoryListAdapter(
    private val context: Context,
    private val itemClickListener: ReportFragment,
    val itemList: ArrayList<DataDailyData>
) :
    RecyclerView.Adapter<CategoryListAdapter.RecyclerViewHolder>() {
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView, so the click
     * handler only resolves positions while attached.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Stays -1 until the first tap, and only taps change it, so it can point past the end after
     * itemList shrinks.
     */
    var selectedIndex = -1
        private set

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }


    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_calendar_dailydata, parent, false)
        view.setOnClickListener { v ->
            if (mRecyclerView != null) {
                // アイテムクリック時にタップ位置を渡す
                val position = mRecyclerView!!.getChildAdapterPosition(v)
                // NO_POSITION comes back while the row is being removed or layout is pending;
                // returning here keeps -1 from indexing itemList.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedIndex = position
                val data = itemList[selectedIndex]
                // リスナークラスのアイテムクリックメソッドでアイテムクリック時の処理
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, data)
                }
            }
        }
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        if (1 <= position && position < itemList.size) {
            val prevItem = itemList[position - 1]
        }
        val item = itemList[position]
        // Holders are reused, so visibility is set on every bind instead of relying on the
        // inflated default.
        holder.imageCategory.visibility = View.VISIBLE
        val category = Utils.getCategory(context, item.categoryId)
        // Color.parseColor throws on an empty colour string, so a missing category or a blank
        // colour takes the fallback branch.
        if (category != null && category.color != null && category.color.isNotEmpty()) {
            holder.imageCategory.setImageResource(category.resourceId)
            holder.imageCategory.setColorFilter(
                Color.parseColor(category.color),
                PorterDuff.Mode.SRC_IN
            )
            holder.textCategory.text = category.getName(context)
        } else {
            // Clears the icon and tint so a reused row does not show the previous record's
            // category.
            holder.imageCategory.setImageDrawable(null)
            holder.imageCategory.clearColorFilter()
            holder.textCategory.text = context.getString(R.string.no_category)
        }
        holder.textMemo.text = ""
        holder.textAmount.text = getNumberFormatCurrency(context, item.amount)
        // The total is summed over the whole list on every bind, so each bind costs time in
        // proportion to itemList.size.
        var summaryAmount: Long = 0
        for (o: DataDailyData in itemList) {
            summaryAmount += o.amount
        }
        holder.textUnit.text = getUnitCurrency(context)
        // For amounts 300 and 700 the rows show 30.0% and 70.0%. A zero total shows 0.0% instead
        // of dividing by zero.
        holder.textPct.text = String.format("%.1f%%", if (summaryAmount == 0L) 0.0 else (item.amount.toDouble()) / (summaryAmount.toDouble()) * 100)
        holder.textPct.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        return itemList.size
    }


    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        interface ItemClickListener {
            fun onItemClick(view: View?, data: DataDailyData?)
        }

        /**
         * Views are looked up once per holder, so onBindViewHolder only assigns values.
         */
        val imageCategory: ImageView = itemView.findViewById(R.id.imageCategory)
        val textCategory: TextView = itemView.findViewById(R.id.textCategory)
        val textMemo: TextView = itemView.findViewById(R.id.textMemo)
        val textAmount: TextView = itemView.findViewById(R.id.textAmount)
        val textPct: TextView = itemView.findViewById(R.id.textPct)
        val textUnit: TextView = itemView.findViewById(R.id.tvUnitItemCurrency)
    }
}
