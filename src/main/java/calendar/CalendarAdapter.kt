/*
 * Builds and shows a flat day-by-day list of transactions. Position 0 is a summary row, followed
 * by one date header per distinct inputDate, each followed by that date's entries. setItems groups
 * entries in a mutableMapOf, which keeps insertion order, so days appear in the order their first
 * entry arrives. TotalViewHolder draws the summary given to setSummary, and ItemViewHolder draws
 * either a header, whose day total comes from scanning itemList, or a single entry. Taps on entry
 * rows reach the Listener through the RecyclerView captured on attach, and entries with a
 * fixed-cost setting ask for confirmation first.
 */
package calendar

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.dialogs.AppUtils
import app.obvito.constants.TransactionKind
import app.obvito.db.Category
import app.obvito.db.DatabaseHelper
import app.obvito.db.Transaction
import app.obvito.summary.TransactionSummary
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.getThemeColor
import java.util.Calendar
import java.util.Date

class CalendarAdapter(private val context: Context,
                       private val itemClickListener: Listener
): RecyclerView.Adapter<ViewHolder>(){

    /**
     * Adapter positions index this list directly, so whatever replaces it must keep a placeholder
     * at index 0 for the summary row.
     */
    var itemList: ArrayList<Transaction> = ArrayList()

    /**
     * Sized from itemList when the adapter is built, which is empty at that point;
     * getPositionScroll treats missing or null entries as zero.
     */
    private var mSizeItems: Array<Int?> = Array(itemList.size) {null}
    private var mRecyclerView: RecyclerView? = null
    /**
     * Holds NO_POSITION until an entry row is tapped; neither setItems nor removeItem resets it.
     */
    private var mChoiceIndex: Int = RecyclerView.NO_POSITION
    /**
     * Stays null until setSummary is called; while it is null, the summary row's bind sets none of
     * its views.
     */
    private var mDataSummary: TransactionSummary? = null

    fun getSelectedIndex(): Int{
        return this.mChoiceIndex
    }

    /**
     * Adds up the stored sizes of the rows before posScroll. For example, posScroll 3 with sizes
     * [100, 40, null] gives 140.
     */
    fun getPositionScroll(posScroll: Int) : Int {
        var value = 0;
        for (i in 0 until posScroll) {
            value += mSizeItems.getOrNull(i) ?: 0
        }
        return value
    }

    fun setSummary(dataSummary: TransactionSummary){
        mDataSummary = dataSummary
        // Only the summary row at position 0 is redrawn; the other rows keep their content.
        this.notifyItemChanged(0)
    }

    /**
     * Scans from the start for a header whose inputDate equals date exactly and returns -1 if none
     * matches. The index counts the placeholder, so it is an adapter position: in [placeholder,
     * header d1, entry, header d2], d2 gives 3.
     */
    fun getPositionForDate(date: Long) : Int {
        var result = -1
        val lstGroup: ArrayList<Transaction> = itemList
        var index = 0
        for(item in lstGroup){
            if(item.inputDate == date && item.kind == TransactionKind.HEADER_TIME_TYPE.value){
                result = index
                break
            }
            index++
        }
        return result
    }


    /*RecyclerViewのonAttached/Detachedを上書きして、メンバの設定/削除を行う*/
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.mRecyclerView = null
    }

    fun setItems(mDataList: List<Transaction>) {
        // The key is the exact inputDate value, so only entries with identical values share a
        // header.
        val mapDataDay: MutableMap<Long, ArrayList<Transaction>> = mutableMapOf()
        mDataList.forEach { data ->
            var value = mapDataDay[data.inputDate]
            if (value == null) {
                value = ArrayList()
                mapDataDay[data.inputDate] = value
            }
            value.add(data)
        }
        itemList = ArrayList()
        // ヘッダー部のデータを作成。日付毎に日付＋データを作成
        mapDataDay.entries.forEach { (date, values) ->
            // 日付データを作成
            val mHeaderTime = Transaction()
            mHeaderTime.kind = TransactionKind.HEADER_TIME_TYPE.value
            mHeaderTime.inputDate = date
            this.itemList.add(mHeaderTime)

            // データを挿入
            this.itemList.addAll(values)
        }
        // 最初の要素に空データを挿入
        this.itemList.add(0, Transaction())
        // A full refresh is used because the header and placeholder rows change the positions of
        // every row.
        this.notifyDataSetChanged()
    }


    interface Listener{
        /**
         * Called only for entry rows; for entries with a fixed-cost setting, it runs only after
         * the user confirms in the dialog.
         */
        fun onItemClick(view: View, data: Transaction)
    }

    /**
     * 先頭の集計データを表示するビューホルダ
     */
    inner class TotalViewHolder(itemView: View) :
        ViewHolder(itemView) {

        fun bind(){
            // While mDataSummary is null, nothing is set, so a recycled view keeps its old text.
            if(mDataSummary != null){
                val totalData = mDataSummary!!
                itemView.findViewById<TextView>(R.id.textExpenses)!!.text =
                    totalData.expense
                itemView.findViewById<TextView>(R.id.textIncome)!!.text =
                    totalData.income
                itemView.findViewById<TextView>(R.id.textBalance)!!.text =
                    totalData.balance
                itemView.findViewById<TextView>(R.id.textBalance)!!.setTextColor(
                    totalData.balanceColor
                )
                // Hides or shows the carried-over block as a whole; textCarry and textTotal are
                // still filled in either case.
                itemView.findViewById<LinearLayout>(R.id.layoutLastMonthBalance)!!.visibility =
                    if(totalData.isCarryoverVisible) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.textCarry)!!.text =
                    totalData.carryover
                itemView.findViewById<TextView>(R.id.textTotal)!!.text =
                    totalData.carryoverBalance
            }
        }
    }

    inner class ItemViewHolder(itemView: View ) : ViewHolder(itemView) {
        lateinit var layoutData: LinearLayout
        var data: Transaction? = null

        //日付のヘッダを表示
        fun bindHeaderDate(mDataDailyData: Transaction) {
            //テーマタイプがグレーか (themes 0 to 6 and 19 are gray; 12 and 15 use colorSecondary)
            val themeType = AppUtils.helper.getSetting(context, "theme_setting") as? Int ?: 0
            // A setting that is missing or not an Int falls back to 0, which takes the gray
            // branch.
            if (themeType == 19 || themeType in 0..6) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrayBEBEBE))
            } else if (themeType == 12 || themeType == 15) {
                itemView.setBackgroundColor(context.getThemeColor(R.attr.colorSecondary))
            }

            // その日の合計を表示
            var totalInput: Long = 0L
            var totalOutPut: Long = 0L
            var mSumDay: Long = 0L
            // Rows are matched by exact inputDate against the whole itemList, so this header row
            // is in the result as well.
            val listSameDay = itemList.filter {
                it.inputDate == mDataDailyData.inputDate
            }

            // The lambda parameter hides the outer mDataDailyData only inside this loop, so the
            // date line below still uses the header row.
            listSameDay.forEach { mDataDailyData ->
                if (mDataDailyData.type == 1) {
                    //  INPUT(収入)
                    totalInput += mDataDailyData.amount
                } else {
                    //（支出）
                    totalOutPut += mDataDailyData.amount
                }
            }

            // Type 1 counts as income and every other type as expense. For example, income 5000
            // with expenses 1200 and 300 gives 3500, and the total is negative when expenses are
            // larger.
            mSumDay = totalInput - totalOutPut
            // With safe calls, if the header layout lacks one of these views, that assignment is
            // simply skipped.
            itemView.findViewById<TextView>(R.id.txtSumDay)?.text =
                context.formatCurrency(mSumDay)
            //日付表示
            itemView.findViewById<TextView>(R.id.textDate)?.text =
                AppUtils.helper.formatDateFromMillis(context, mDataDailyData.inputDate, context.getString(R.string.date_format_input))

            //ローカライズした単位を表示
            itemView.findViewById<TextView>(R.id.txtUnitSumDay)?.text = context.getCurrencySymbol()
        }

        fun bindData(mDataDailyData: Transaction) {
            layoutData = itemView.findViewById<View>(R.id.layoutData) as LinearLayout
            itemView.findViewById<ImageView>(R.id.imageCategory)!!.visibility = View.VISIBLE
            // A null result takes the "no category" branch below.
            val category: Category? = AppUtils.helper.getCategory(context, mDataDailyData.categoryId)

            val colorCode = category?.color
            // An empty color string also counts as no category, because Color.parseColor would
            // throw on it.
            if(category == null || colorCode == null || colorCode.isEmpty() ) {
                // The icon and tint are cleared because holders are reused, and a previous row's
                // icon would otherwise stay visible.
                itemView.findViewById<ImageView>(R.id.imageCategory)!!.setImageDrawable(null)
                itemView.findViewById<ImageView>(R.id.imageCategory)!!.clearColorFilter()
                itemView.findViewById<TextView>(R.id.textCategory)!!.text = context.getString(R.string.no_category)
            } else {
                // The category's type field is used as a drawable resource id.
                itemView.findViewById<ImageView>(R.id.imageCategory)!!.setImageResource(category.type) //画像読み込み
                // SRC_IN paints the icon's opaque pixels in the category color. parseColor accepts
                // #RRGGBB or #AARRGGBB and throws IllegalArgumentException on any other form.
                itemView.findViewById<ImageView>(R.id.imageCategory)!!.setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_IN)//カテゴリー色を適用
                itemView.findViewById<TextView>(R.id.textCategory)!!.text = category.getLocalizedName(context)
            }

            //メモが空のときは表示なし
            if(mDataDailyData.memo.isEmpty()){
                // The text is cleared explicitly so a reused holder does not show the previous
                // row's memo.
                itemView.findViewById<TextView>(R.id.textMemo)!!.text = ""
            } else {
                itemView.findViewById<TextView>(R.id.textMemo)!!.text =  "(" + mDataDailyData.memo + ")"
            }
            itemView.findViewById<TextView>(R.id.textAmount)!!.text = AppUtils.helper.formatNumber(mDataDailyData.amount)
            //ローカライズした書式で金額を表示
            itemView.findViewById<TextView>(R.id.textAmount)!!.text = context.formatCurrency(mDataDailyData.amount)
            //ローカライズされた単位を表示し、収支で色を変える
            itemView.findViewById<TextView>(R.id.tvUnitItemCurrency)!!.text = context.getCurrencySymbol()

            val fontPrimary = context.getThemeColor(R.attr.primaryTextColor)
            val colorIncome = context.getThemeColor(R.attr.incomeColor)
            // Both colors are set on every bind, in both branches, so a reused row never keeps the
            // color of an earlier one.
            if (mDataDailyData.type == 1) {
                itemView.findViewById<TextView>(R.id.textAmount)!!.setTextColor(colorIncome)
                itemView.findViewById<TextView>(R.id.tvUnitItemCurrency)!!.setTextColor(colorIncome)
            } else {
                itemView.findViewById<TextView>(R.id.textAmount)!!.setTextColor(fontPrimary)
                itemView.findViewById<TextView>(R.id.tvUnitItemCurrency)!!.setTextColor(fontPrimary)
            }
        }
    }

    /**
     * ビューホルダを作ります。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than the summary and entry types, headers included, gets the header
        // layout.
        if(viewType == TransactionKind.TOTAL_TYPE.value){
            return TotalViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_total_month_calendar, parent, false)
            )
        } else {
            val layoutID: Int = if (viewType == TransactionKind.DATA_TYPE.value) {
                R.layout.item_calendar_dailydata
            }  else {
                R.layout.item_header_time
            }

            val view = LayoutInflater.from(parent.context).inflate(layoutID, parent, false)
            // Only entry rows get a click listener, so headers and the summary row do not react to
            // taps.
            if (viewType == TransactionKind.DATA_TYPE.value) {
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val recyclerView = mRecyclerView
                        if (recyclerView != null) {
                            val itemPosition = recyclerView.getChildAdapterPosition(view)
                            // A view that has lost its adapter position, for example during
                            // removal, is ignored.
                            if (itemPosition == RecyclerView.NO_POSITION) return
                            mChoiceIndex = itemPosition
                            val data = itemList[itemPosition]
                            itemClickListener?.let {
                                //定期的なデータの場合は、編集確認ダイアログを表示
                                if(data.fixedCostSettingId > 0){
                                    val builder = AlertDialog.Builder(context)
                                    builder.setMessage(R.string.edit_message_fixed_data)
                                    builder.setPositiveButton(R.string.action_edit) { dialog, which ->
                                        it.onItemClick(view, data)
                                    }
                                    // Cancel only closes the dialog; setCancelable(false) blocks
                                    // dismissal by back or an outside tap, so one of the two
                                    // buttons must be pressed.
                                    builder.setNegativeButton(R.string.cancel) { dialog, which -> }
                                    val dialog = builder.create()
                                    dialog.setCancelable(false)
                                    dialog.show()
                                } else {
                                    it.onItemClick(view, data)
                                }
                            }
                        }
                    }
                })
            }
            return ItemViewHolder(view)
        }
    }

    // アイテムの削除
    fun deleteItem(context: Context, data: Transaction) {
        // Exceptions are only printed and not rethrown. itemList is not changed here.
        try {
            // A new DatabaseHelper is built from the passed context each time, not from the
            // adapter's context.
            DatabaseHelper(context).delete(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //ビューホルダにデータを表示する
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position 0 uses a TotalViewHolder, so every ItemViewHolder here holds either a header or
        // an entry.
        if(holder is ItemViewHolder){
            if( itemList[position].kind == TransactionKind.HEADER_TIME_TYPE.value){
                // 日付ヘッダー
                holder.bindHeaderDate(itemList[position])
            }else {
                // データ
                holder.data = itemList[position]
                holder.bindData(itemList[position])
            }
        } else if(holder is TotalViewHolder) {
            holder.bind()
        }
    }

    //同じ日付化チェックする
    fun isSameInputDate(inputDate1: Long, inputDate2: Long ): Boolean 	{
        val calendar1 = Date(inputDate1)
        val calendar2 = Date(inputDate2)
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.time = calendar1
        cal2.time = calendar2
        // Compares calendar days in the default time zone, so 23:00 and 01:00 on the next day give
        // false.
        return (
                cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                cal1[Calendar.MONTH] == cal2[Calendar.MONTH] &&
                cal1[Calendar.DATE] == cal2[Calendar.DATE]
                )
    }

    fun removeItem(position: Int) {
        // Later positions shift down by one. The day's header and the summary are not updated, so
        // a header can stay in place with no entries under it.
        this.itemList.removeAt(position)
        this.notifyItemRemoved(position)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    //Viewのタイプ別に処理を変更する
    override fun getItemViewType(position: Int): Int {
        // Position 0 is always the total row, whatever its kind holds; setItems
        // inserts an empty item there so positions line up with itemList.
        return if (position == 0) TransactionKind.TOTAL_TYPE.value else itemList[position].kind
    }
}
