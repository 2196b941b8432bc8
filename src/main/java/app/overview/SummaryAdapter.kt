/*
 * Shows a list of Transaction rows, each drawn as a month label taken from the memo and an amount
 * with the currency symbol after it, and reports taps to a listener as the position and the item.
 * setItems replaces the whole list and redraws every row. Each row view gets a click handler in
 * onCreateViewHolder. The handler maps the tapped view back to a position through the RecyclerView
 * captured in onAttachedToRecyclerView, so taps do nothing while the adapter is detached.
 */
package app.overview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.obvito.db.Transaction
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import java.util.Locale

class SummaryAdapter(private val context : Context)
    : RecyclerView.Adapter<SummaryAdapter.RecyclerViewHolder>() {

    private var mRecyclerView: RecyclerView? = null
    private var itemList = ArrayList<Transaction>()
    /**
     * Starts at -1, is set only by the click handler, and is not reset when setItems replaces the
     * list.
     */
    var mChoiceIndex = -1
    private var itemClickListener: ((Int, Transaction) -> Unit)? = null

    fun setOnItemClickListener(listener: (Int, Transaction) -> Unit) {
        itemClickListener = listener
    }

    fun setItems(list : List<Transaction>) {
        // The list is copied, so later changes to the caller's list do not reach the rows until
        // setItems is called again.
        itemList = ArrayList(list)
        this.notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textMonth : TextView = itemView.findViewById(R.id.textMonth)
        val textAmount : TextView = itemView.findViewById(R.id.textAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_year_report, parent, false)
        view.setOnClickListener { v ->
            if (mRecyclerView != null) {
                val position = mRecyclerView!!.getChildAdapterPosition(v)
                // A view that no longer has an adapter position, such as one being removed, gives
                // NO_POSITION, and that tap is dropped.
                if (position != RecyclerView.NO_POSITION) {
                    mChoiceIndex = position
                    val data = itemList[mChoiceIndex]
                    itemClickListener?.invoke(mChoiceIndex, data)
                }
            }
        }
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // The memo must not be empty, because substring(0, 1) throws on an empty string; a memo of
        // "MARCH" is shown as "March".
        val data = itemList[position]
        // Capitalize the first letter of the month name
        holder.textMonth.text = data.memo.substring(0, 1).uppercase(Locale.getDefault()) + data.memo.substring(1).lowercase(Locale.getDefault())
        // The amount is turned into a Double for formatCurrency, and the currency symbol is
        // appended after the formatted number.
        holder.textAmount.text = context.formatCurrency(data.amount.toDouble()) + context.getCurrencySymbol()
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

}
