/*
 * Shows recurring entries in a RecyclerView, one row per entry with title, category icon and name,
 * an amount with an optional prefix, and a frequency label. setItems runs from the constructor and
 * again when the fragment replaces the data: it copies and sorts the entries into the adapter's
 * own list and picks at most one selectedPosition, which bind reads to show the selection
 * indicator. removeItem keeps selectedPosition pointing at the same entry after a removal. A tap
 * on a row's foreground hands the entry bound to that row to the click listener, and swipe
 * handling reads ViewHolder.item, which bind sets.
 */
package ui.fixedcost

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.AppUtils
import app.obvito.db.RecurringEntry
import com.fenbevik.obvito.app.ui.binding.FixedCostItemBinding
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.R.array as ArrayResources
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.drawable as DrawableRes
import com.fenbevik.obvito.R.string as StringRes
class FixedCostAdapter(
    private val context: Context,
    items: List<RecurringEntry>,
    private val clickListener: FixedCostListFragment.OnItemClickListener?,
    private val dragListener: SwipeDragCallback.StartDragListener
) : RecyclerView.Adapter<FixedCostAdapter.ViewHolder>() {
    /**
     * Own copy of the entries: setItems clears and refills it, and removeItem edits it, so the
     * list passed in is not modified here.
     */
    private val items: MutableList<RecurringEntry> = ArrayList()
    /**
     * Index in items of the highlighted row, or NO_POSITION. setItems resets it and removeItem
     * shifts it.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    init {
        // Runs after the field initializers above, so items and selectedPosition already exist
        // when setItems fills them.
        setItems(items)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = FixedCostItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * With the selection at 3, removing 1 moves it to 2, removing 3 clears it, and removing 5
     * leaves it at 3. position must be a valid index, or removeAt throws.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        if (position < selectedPosition) {
            selectedPosition--
        } else if (position == selectedPosition) {
            selectedPosition = RecyclerView.NO_POSITION
        }
        // Only the removed row is announced, so other rows keep their old bound positions until
        // rebound. The click handler reads adapterPosition at click time, which stays current.
        notifyItemRemoved(position)
    }

    /**
     * After sorting, the first entry whose nonzero amount is below the start-of-today millis
     * becomes selected. For example, amounts [900, 0, 300] sort to [0, 900, 300], and with today
     * far above them index 1 is selected. No notify call is made here, so callers that replace
     * data on a live adapter notify it themselves.
     */
    fun setItems(models: List<RecurringEntry>) {
        items.clear()
        selectedPosition = RecyclerView.NO_POSITION
        // Zero amounts come first, then nonzero amounts from largest to smallest.
        items.addAll(models.sortedWith(
            compareBy<RecurringEntry> { it.amount != 0L }.thenByDescending { it.amount }
        ))
        val todayCalendar = AppUtils.getStartOfToday()
        val todayDay = todayCalendar.getTimeInMillis()

        // The loop stops at the first match, so at most one row is selected. If nothing matches,
        // the selection stays NO_POSITION.
        for (i in items.indices) {
            val datas: RecurringEntry = items.get(i)

            if ((datas.amount < todayDay) && (datas.amount != 0L)) {
                this.selectedPosition = i
                break
            }
        }
    }

    /**
     * Inner class, so bind reads the adapter's items, selectedPosition, context and clickListener
     * directly.
     */
    inner class ViewHolder(val binding: FixedCostItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        /**
         * Entry last bound to this row, read by the fragment when the row is swiped. It is null
         * until the first bind.
         */
        var item: RecurringEntry? = null
            private set

        fun bind(position: Int) {
            val data: RecurringEntry = items.get(position)
            binding.titleText.text = data.title
            val item = AppUtils.getCategory(context, data.frequency)
            // The indicator shows for the selected row and also for row 0, whatever is selected.
            // Both branches set the visibility because holders are recycled.
            if ((selectedPosition != position && (position != 0))) {
                this.binding.selectionIndicator.visibility = View.GONE
            } else {
                this.binding.selectionIndicator.visibility = View.VISIBLE
            }

            if (item != null) {
                binding.categoryIcon.setImageResource(item.type)
                val color = item.color
                // An empty color string means no tint. Any other value goes to Color.parseColor,
                // which throws on a malformed color.
                if (color.isEmpty()) {
                    binding.categoryIcon.clearColorFilter()
                } else {
                    binding.categoryIcon.setColorFilter(Color.parseColor(color))
                }
            } else {
                binding.categoryIcon.setImageResource(DrawableRes.defaultCategoryIcon)
                binding.categoryIcon.clearColorFilter()
            }

            val amount: String
            val color: Int

            val dayOfWeek = data.dayOfWeek
            // A nonzero dayOfWeek adds the incomePrefix string and uses the accent color. Zero
            // adds nothing and uses the muted color.
            if (dayOfWeek != 0) {
                amount = context.getString(StringRes.incomePrefix)
                color = context.getThemeColor(AttrRes.textAccent)
            } else {
                amount = ""
                color = context.getThemeColor(AttrRes.textMuted)
            }

            binding.amountText.setTextColor(color)
            // The figure shown is categoryId of the entry at this position, formatted, with the
            // currency symbol appended.
            binding.amountText.text =
                amount + context.formatCurrency(
                    items.get(position).categoryId
                ) + context.getCurrencySymbol()

            val frequencyLabels = context.getResources().getStringArray(ArrayResources.frequencyLabels)
            val categoryName = if (item != null) item.getLocalizedName(context) else "\u2015"
            // frequencyLabels is indexed by dayOfMonth, which must lie within the array. A missing
            // category shows a bar character in place of the name.
            binding.subtitleText.text = categoryName + "／" + frequencyLabels[data.dayOfMonth]

            // The position is read on click, not captured at bind time.
            binding.viewForeground.setOnClickListener { view: View? ->
                val currentPosition = adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    onDeleteClick(
                        currentPosition, data, view
                    )
                }
            }
            this.item = data
        }

        /**
         * Does nothing when there is no listener. It only forwards the click, and the fragment's
         * listener opens the edit screen.
         */
        private fun onDeleteClick(position: Int, item: RecurringEntry, view: View?) {
            if (clickListener != null) {
                // Reads the list at the current position. The listener receives the entry
                // captured at bind.
                this.item = items.get(position)
                clickListener.onItemClick(item)
            }
        }
    }
}
