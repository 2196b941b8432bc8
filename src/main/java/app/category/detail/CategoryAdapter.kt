/*
 * Shows the transactions of one category as a RecyclerView list. A row is marked with a dated
 * header showing that day's total when it starts a new day. setItems copies the caller's list into
 * itemList, and onBindViewHolder reads only that copy. Each header compares a row with the row
 * above it and then sums every row on the same day. Row clicks go through the adapter's
 * RecyclerView reference, which is kept from attach to detach, and reach OnItemClickListener. Rows
 * that belong to a fixed cost setting ask for confirmation first. removeItem keeps itemList and
 * the view in step by rebinding the whole range.
 */
package app.category.detail

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.AppUtils
import app.obvito.db.Transaction
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.getThemeColor
import java.util.Calendar
import java.util.Date

/**
 * A null itemClickListener still lets clicks set selectedIndex, but no dialog opens and no
 * callback runs.
 */
class CategoryAdapter(private val context: Context,
                      private val itemClickListener: OnItemClickListener?) :
    RecyclerView.Adapter<CategoryAdapter.RecyclerViewHolder>() {
    interface OnItemClickListener {
        /**
         * Receives the clicked row's view and the Transaction at its adapter position, read from
         * itemList at the moment of the click.
         */
        fun onItemClick(view: View, transaction: Transaction)
    }

    /**
     * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView; the click
     * handler does nothing while it is null.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Stays -1 until the first click, and keeps the clicked position even when the fixed-cost
     * dialog is cancelled.
     */
    var selectedIndex = -1
        private set
    /**
     * setItems and removeItem replace or change this list, and every bind and click reads it by
     * position.
     */
    var itemList = ArrayList<Transaction>()
    private var type = 0

    fun setType(type: Int) {
        this.type = type
    }

    fun setItems(list: List<Transaction>) {
        // The copy means later changes to the caller's list are not seen until setItems is called
        // again.
        itemList = ArrayList(list)
        notifyDataSetChanged()
    }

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
            .inflate(R.layout.item_by_category_item, parent, false)
        // The listener is set once per created view, not per bind, so the position is looked up at
        // click time; a recycled view then reports the row it currently shows.
        view.setOnClickListener(View.OnClickListener { view ->
            if (mRecyclerView != null) {
                // アイテムクリック時にタップ位置を渡す
                val position = mRecyclerView!!.getChildAdapterPosition(view)
                // RecyclerView returns NO_POSITION for a view that is being removed or is not laid
                // out yet; such a click is ignored.
                if (position == RecyclerView.NO_POSITION) return@OnClickListener
                selectedIndex = position
                val data = itemList[selectedIndex]
                // リスナークラスのアイテムクリックメソッドでアイテムクリック時の処理
                if (itemClickListener != null) {
                    // A positive fixedCostSettingId marks a row generated from a fixed cost
                    // setting, so the callback runs only after the user confirms.
                    if (data.fixedCostSettingId > 0) {
                        val builder = AlertDialog.Builder(context)
                        builder.setMessage(R.string.edit_message_fixed_data)
                        builder.setPositiveButton(R.string.edit_fixed_data) { dialog, which ->
                            itemClickListener.onItemClick(view, data)
                        }
                        // Cancel only closes the dialog; the listener is not called.
                        builder.setNegativeButton(R.string.cancel_fixed_data) { dialog, which ->

                        }
                        val dialog = builder.create()
                        // Not cancelable, so back or an outside touch cannot close it; one of the
                        // two buttons must be chosen.
                        dialog.setCancelable(false)
                        dialog.show()
                    } else {
                        itemClickListener.onItemClick(view, data)
                    }
                }
            }
        })
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        var prevItem: Transaction? = null
        // Position 0 has no previous row, so prevItem stays null and the header is always shown
        // for it.
        if (1 <= position && position < itemList.size) {
            prevItem = itemList[position - 1]
        }
        holder.mItem = itemList[position]
        val item = itemList[position]
        // Views are recycled, so every visual property is set on every bind, including the
        // fallback branch below.
        holder.imageCategory.visibility = View.VISIBLE
        // The category is looked up again on each bind, using the row's categoryId.
        val category = AppUtils.helper.getCategory(context, item.categoryId)
        if (category != null && category.color.isNotEmpty()) {
            // The category's type field is used as the drawable resource, and SRC_IN tints the
            // icon with the parsed color; a color string Color.parseColor cannot read throws
            // IllegalArgumentException.
            holder.imageCategory.setImageResource(category.type)
            holder.imageCategory.setColorFilter(
                Color.parseColor(category.color),
                PorterDuff.Mode.SRC_IN)
            holder.textCategory.text = category.getLocalizedName(context)
        } else {
            // Clears the icon and tint left by an earlier row in a recycled view.
            holder.imageCategory.setImageDrawable(null)
            holder.imageCategory.clearColorFilter()
            holder.textCategory.text = context.getString(R.string.no_category)
        }
        if (item.memo.isEmpty()) {
            holder.textMemo.text = ""
        } else {
            holder.textMemo.text = "(" + item.memo + ")"
        }
        // Example: rows of 1,000, 1,500 and 200 with equal inputDate give a header total of 2,700.
        // Every row in the list whose inputDate falls on the same calendar day as this row's is added.
        var summaryAmount: Long = 0
        // The header shows only when this row's day differs from the previous row's. For example,
        // with days A, A, B, rows 0 and 2 get headers and row 1 hides its header.
        if (prevItem != null) {
            if (!isSameInputDate(item.inputDate, prevItem.inputDate)) {
                holder.textSummaryDate.visibility = View.VISIBLE
                for (i in itemList) {
                    if (isSameInputDate(item.inputDate, i.inputDate)) {
                        summaryAmount += i.amount
                    }
                }
            } else {
                holder.textSummaryDate.visibility = View.GONE
            }
        } else {
            holder.textSummaryDate.visibility = View.VISIBLE
            for (i in itemList) {
                if (isSameInputDate(item.inputDate, i.inputDate)) {
                    summaryAmount += i.amount
                }
            }
        }
        // Both the row date and the header date use the period_format pattern.
        holder.textDate.text = AppUtils.helper.formatDateFromMillis(
            context,
            item.inputDate,
            context.getString(R.string.period_format))
        holder.textAmount.text = context.formatCurrency(item.amount)
        holder.textUnitAmount.text = context.getCurrencySymbol()
        // The header text is built even when the header is GONE, so summaryAmount stays 0 for rows
        // whose header is hidden.
        holder.textSummaryDate.text = String.format(
            "%s(%s%s)",
            AppUtils.helper.formatDateFromMillis(context,
                item.inputDate,
                context.getString(R.string.period_format)),
            context.formatCurrency(summaryAmount),
            context.getCurrencySymbol())
        // Themes 0 to 6 and 19 put the header on gray; 12 and 15 on colorSecondary.
        val themeType = AppUtils.helper.getSetting(context, "theme_setting") as? Int ?: 0
        // Any other theme value leaves the header background as the layout set it.
        if (themeType == 19 || themeType in 0..6) {
            holder.textSummaryDate.setBackgroundColor(
                ContextCompat.getColor(context, R.color.colorGrayBEBEBE))
        } else if (themeType == 12 || themeType == 15) {
            holder.textSummaryDate.setBackgroundColor(
                context.getThemeColor(R.attr.colorSecondary))
        }
    }

    /**
     * Compares the two millisecond timestamps by year, month and day of month in the default time
     * zone. For example, 23:59 on one day and 00:01 on the next give false even though they are
     * two minutes apart.
     */
    fun isSameInputDate(datetime1: Long, datetime2: Long): Boolean {
        val date1 = Date(datetime1)
        val date2 = Date(datetime2)
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.time = date1
        cal2.time = date2
        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.MONTH] == cal2[Calendar.MONTH] && cal1.get(
            Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Notifies the removed position, then rebinds every row so date headers and day totals follow;
     * pos must be within 0 until itemList.size.
     */
    fun removeItem(pos: Int) {
        // リストから削除
        itemList.removeAt(pos)
        // Adapterに通知
        notifyItemRemoved(pos)
        notifyItemRangeChanged(0, itemList.size)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Looks up the row's views once per created view so that each bind only sets values on them.
     */
    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mItem: Transaction? = null
        val textSummaryDate: TextView
        val textDate: TextView
        val imageCategory: ImageView
        val textCategory: TextView
        val textMemo: TextView
        val textAmount: TextView
        val textUnitAmount: TextView

        init {
            textSummaryDate = itemView.findViewById(R.id.textSummaryDate)
            textDate = itemView.findViewById(R.id.textDate)
            imageCategory = itemView.findViewById(R.id.imageCategory)
            textCategory = itemView.findViewById(R.id.textCategory)
            textMemo = itemView.findViewById(R.id.textMemo)
            textAmount = itemView.findViewById(R.id.textAmount)
            textUnitAmount = itemView.findViewById(R.id.txtUnitAmount)
        }
    }
}
