/*
 * Renders a list of transactions as category rows, each showing the category icon tinted with the
 * category colour, its localized name, the amount with the currency symbol, and that amount's
 * share of the whole list as a percentage. Each view holder gets one click listener when it is
 * created. The listener finds the row's position through the RecyclerView, which is stored only
 * between attach and detach, and passes the view and transaction to the report fragment's
 * onItemClick.
 */
package app.report

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.R
import binding.CategoryItemBinding
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import app.obvito.db.Transaction
import app.dialogs.AppUtils

/**
 * itemList is read directly by getItemCount, bind and the click listener, so every row and every
 * percentage reflects the list's current contents.
 */
class CategoryAdapter(private val context: Context,
                      private val itemClickListener: ReportFragment,
                      val itemList: ArrayList<Transaction>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    inner class CategoryViewHolder internal constructor(val binding: CategoryItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Transaction) {
            binding.categoryImage.visibility = View.VISIBLE
            val category = AppUtils.helper.getCategory(context, item.categoryId)
            // Holders are reused for other rows, so each branch sets the image, the tint and the
            // name; otherwise a row with no category would keep the previous row's icon and
            // colour. The coloured branch runs only when a category is found and its colour string
            // is non-empty.
            if (category?.color != null && category.color.isNotEmpty()) {
                // category.type is used as a drawable resource id, and parseColor throws
                // IllegalArgumentException for a colour string it cannot parse.
                binding.categoryImage.setImageResource(category.type)
                binding.categoryImage.setColorFilter(
                    android.graphics.Color.parseColor(category.color),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
                binding.categoryName.text = category.getLocalizedName(context)
            } else {
                binding.categoryImage.setImageDrawable(null)
                binding.categoryImage.clearColorFilter()
                binding.categoryName.text = context.getString(R.string.no_category)
            }
            binding.categoryNote.text = ""
            binding.amountText.text = context.formatCurrency(item.amount)
            // The total is summed over the whole list on every bind. For amounts 300, 100 and 100
            // the total is 500, so the 100 row gets 20.0 and shows "20.0%". A zero total yields
            // 0.0 instead of dividing by zero.
            var _total: Long = 0
            for (transaction in itemList) {
                _total += transaction.amount
            }
            val _percentage:Double= if (_total == 0L) 0.0 else (item.amount.toDouble() / _total) * 100

            binding.currencyText.text =context.getCurrencySymbol()
            // String.format without a locale uses the default locale, so the decimal separator
            // follows the device settings.
            binding.percentText.text = String.format("%.1f%%", _percentage)
            binding.percentText.visibility = View.VISIBLE
        }
    }

    private var recyclerView: RecyclerView? = null
    private var selectedPosition = -1

    /**
     * The position is looked up when the click happens, because a holder created once is rebound
     * to different positions. NO_POSITION, for example during a pending layout or after a removal,
     * is ignored. No click is reported while the adapter is detached.
     */
    private fun setClickListener(holder: CategoryViewHolder) {
        holder.binding.root.setOnClickListener {
            val attachedView = recyclerView
            if (attachedView != null) {
                val position: Int = attachedView.getChildAdapterPosition(it)
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedPosition = position
                itemClickListener.onItemClick(it,itemList[position])
            }
        }
    }

    fun bindItem(holder: CategoryViewHolder, position: Int) {
        val item: Transaction = itemList[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding =
            CategoryItemBinding.inflate(LayoutInflater.from(context), parent, false)
        val holder = CategoryViewHolder(binding)
        setClickListener(holder)
        return holder
    }

    override fun getItemCount() = itemList.size

    /**
     * The stored RecyclerView is the one the click listener uses to turn a clicked view into an
     * adapter position.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Clearing the reference keeps a detached list from being held, and clicks do nothing until
     * the adapter is attached again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }


}
