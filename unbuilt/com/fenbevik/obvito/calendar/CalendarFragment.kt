/*
 * Shows one accounting period of daily income and expense entries as a calendar grid and a list
 * with a summary header, and lets the user change period, open an entry or delete one by swiping.
 * mCurrentDate drives everything. setCurrentDateView stores it and redraws the period label and
 * the calendar bounds. setListView loads that period's rows into mItemList, rebuilds the adapter
 * and pushes per-day totals to the calendar. setAmountView computes the period totals and hands
 * them to whichever adapter exists, so callers run it after setListView. Period bounds come from
 * rangeOfPeriodTime, with the end treated as exclusive, and the last viewed period is restored
 * once from preferences on creation.
 */
package com.fenbevik.obvito.calendar

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.fenbevik.obvito.AppPref
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.MessageDialogFragment
import com.fenbevik.obvito.OnFragmentInteractionListener
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.YMPickerDialogFragment
import com.fenbevik.obvito.getNumberFormatCurrency
import com.fenbevik.obvito.getTextRangeOfPeriodTime
import com.fenbevik.obvito.getUnitCurrency
import com.fenbevik.obvito.rangeOfPeriodTime
import com.fenbevik.obvito.setCurrentMonthWithSetting
import com.fenbevik.obvito.smoothScrollToPositionWithOffset
import com.fenbevik.obvito.db.DBACategories
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.db.DataCategory
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.input.InputMainFragment
import com.fenbevik.obvito.models.SummaryDayCalendar
import java.util.Calendar
import java.util.Date

/**
 * Receives list item clicks from DailyListAdapter and swipe callbacks from
 * CalendarItemTouchHelper, both routed back into this fragment's reload methods.
 */
class CalendarFragment : BaseFragment(), DailyListAdapter.ItemClickListener,
    CalendarItemTouchHelper.RecyclerItemTouchHelperListener, CalendarItemTouchHelper.OnStartDragListener {
    private var mIsAdTest = false
    /**
     * Replaced by a new instance on every successful setAdapter call; stays null until the first
     * list load finds a cursor.
     */
    var adapter: DailyListAdapter? = null
    /**
     * Holds the host activity between onAttach and onDetach.
     */
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Kept so the previous ItemTouchHelper can be detached before a new one is attached to the
     * list.
     */
    private var helper: ItemTouchHelper? = null
    /**
     * Any instant inside the displayed period; every range lookup derives its start and end from
     * this value.
     */
    var mCurrentDate: Date = Utils.getNow().time
    /**
     * Position of the most recently swiped row.
     */
    var currentPos = 0

    private var mAdmobView: AdView? = null

    /**
     * Entries of the current period, newest first because of the ORDER BY in setListView; cleared
     * and refilled there, and read by the day-click lookup and the per-day totals.
     */
    private var mItemList: ArrayList<DataDailyData> = arrayListOf()
    /**
     * Hides the activity's bottom ad layout while this screen is shown.
     */
    override fun onCreateView(inflater: LayoutInflater , container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        //下の広告表示を消す
        (activity as? MainActivity)?.showOrHideAdsLayout(View.GONE)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle? ) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The host must implement OnFragmentInteractionListener; any other host fails here with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Wires the calendar, picker and arrow listeners and sets the displayed period; the list and
     * totals are loaded afterwards by onResume.
     */
    override fun onActivityCreated(savedInstanceState: Bundle? ) {
        super.onActivityCreated(savedInstanceState)
        val ymd = Utils.getNow()
        context?.let { setCurrentMonthWithSetting(ymd, it) }

        // 前回のカレンダーの月を復元
        val pref = AppPref(activity)
        // The fallback is the current time after setCurrentMonthWithSetting adjusted it, so with
        // nothing saved the current period is shown.
        val ts = pref.read("calendar_last_ym", ymd.time.time)
        ymd.timeInMillis = ts
        // Removing the key makes the saved period apply only once, to the first creation after
        // onItemClick wrote it.
        pref.delete("calendar_last_ym")

        val calendar = view?.findViewById<CalendarView>(R.id.calendarView)
        calendar?.setCalendarListener(object : CalendarView.CalendarListener {
            // Finds the first entry on the tapped day and scrolls the list to that day's header;
            // days without entries do nothing. Date.year counts from 1900 and Date.month from 0,
            // so the tapped month is compared on that 0-based scale.
            override fun onDayClick(year: Int, month: Int, day: Int) {
                for (item in mItemList) {
                    val date = Date(item.inputDate)
                    val y = date.year + 1900
                    val m = date.month
                    val d = date.date
                    if (year != y || month != m || day != d) {
                        continue
                    }
                    adapter?.let { listAdapter ->
                        val position = listAdapter.getPositionOfHeaderByDate(item.inputDate)
                        // A negative position means the adapter has no header for that date, so no
                        // scroll happens.
                        if (position >= 0) {
                            val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerItems)
                            recyclerView?.smoothScrollToPositionWithOffset(position)
                        }
                    }
                    // One matching entry is enough because the scroll target is the day's header,
                    // not the entry.
                    break
                }
            }

            // Long click and double click both open the input screen for the tapped day.
            override fun onDayLongClick(year: Int, month: Int, day: Int) {
                gotoInputDataScreen(year, month, day)
            }

            override fun onDayDoubleClick(year: Int, month: Int, day: Int) {
                gotoInputDataScreen(year, month, day)
            }

            override fun onMonthChangeListener(direction: Int) {
                // Only a positive direction moves forward; zero and negative values both go to the
                // previous period.
                if (direction > 0) {
                    // 翌月
                    prevOrNextMonth(false)
                } else {
                    // 先月
                    prevOrNextMonth(true)
                }
            }
        })

        val llContentDate = view?.findViewById<LinearLayout>(R.id.llContentDate)
        // Tapping the period label opens a year-month picker seeded with the year and 0-based
        // month of mCurrentDate.
        llContentDate?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View? ) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = mCurrentDate.time

                val dialog = YMPickerDialogFragment.newInstance(cal.get(Calendar.YEAR) , cal.get(Calendar.MONTH))
                dialog.setListener(object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker , year: Int , month: Int, dayOfMonth: Int) {
                        // Uses the same three steps in the same order as prevOrNextMonth: set the
                        // date first, since the list and totals read their range from
                        // mCurrentDate.
                        mCurrentDate = Utils.toDate(year, month, dayOfMonth)
                        setCurrentDateView(mCurrentDate)
                        setListView()
                        setAmountView()
                    }
                })
                // Shown through childFragmentManager so the dialog belongs to this fragment.
                dialog.show(childFragmentManager, "")
            }
        })

        val prevMonth = view?.findViewById<ImageView>(R.id.imagePrevMonth)
        prevMonth?.setOnClickListener { prevOrNextMonth(true) }

        val nextMonth = view?.findViewById<ImageView>(R.id.imageNextMonth)
        nextMonth?.setOnClickListener { prevOrNextMonth(false) }

        setCurrentDateView(ymd.time)
    }

    /**
     * Builds the chosen day at midnight in the default time zone and opens CalendarInputActivity
     * with it as the "date" extra.
     */
    private fun gotoInputDataScreen(year: Int , month: Int, day: Int) {
        val cal = Calendar.getInstance()
        // clear() zeroes the hour, minute, second and millisecond fields, which only the three
        // fields set below would otherwise leave at the current time.
        cal.clear()
        cal.set(Calendar.YEAR, year)
        // Calendar.MONTH counts from 0, the same base onDayClick compares against.
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DATE, day)

        val intent = Intent(activity as MainActivity, CalendarInputActivity::class.java)
        // Date is Serializable, so it travels as a serializable extra.
        intent.putExtra("date", cal.time)
        (activity as MainActivity).startActivity(intent)
    }

    /**
     * Sums mItemList per day under a "MMdd" key: type 1 goes to income, every other type to
     * expenses. For example, two expenses of 300 and 200 on one day give that day's key the value
     * 500.
     */
    private fun setCalendarAmount() {
        val mapExpenses = HashMap<String, Long>()
        val mapIncome = HashMap<String, Long>()
        for (item in mItemList) {
            val monthAndDay = Utils.toDateStr(context, item.inputDate, "MMdd")
            if (item.type == 1) {
                // 収入の場合
                if (mapIncome[monthAndDay] != null) {
                    // 同じ日付のデータがすでに存在する場合
                    mapIncome[monthAndDay] = (mapIncome[monthAndDay] ?: error("")) + item.amount
                } else {
                    mapIncome[monthAndDay] = item.amount
                }
            } else {
                // 支出の場合
                if (mapExpenses[monthAndDay] != null) {
                    // 同じ日付のデータがすでに存在する場合
                    mapExpenses[monthAndDay] = (mapExpenses[monthAndDay] ?: error("")) + item.amount
                } else {
                    mapExpenses[monthAndDay] = item.amount
                }
            }
        }
        // Totals reach the calendar only while the fragment has a context.
        context?.let { context ->
            view?.findViewById<CalendarView>(R.id.calendarView)?.setAmountList(mapExpenses, mapIncome, context)
        }
    }

    // 前月・翌月に切り替え
    private fun prevOrNextMonth(isPrevMonth: Boolean) {

        // 次の表示月をセット
        val cal = Calendar.getInstance()
        // Moves one calendar month from mCurrentDate; Calendar.add keeps the day of month, clamped
        // to the new month's length, so a 31st moved back into a 30-day month becomes the 30th.
        cal.time = mCurrentDate
        val addMonth = if (isPrevMonth) -1 else 1
        cal.add(Calendar.MONTH, addMonth)
        // Runs before the reloads because it stores the new date they read their range from.
        setCurrentDateView(cal.time)

        // データを再読み込み
        setListView()
        setAmountView()
    }

    /**
     * Returns the start (map key) or end (map value) of the first entry from rangeOfPeriodTime for
     * mCurrentDate, or 0 when there is no context or the map is empty. Callers use end - 1, so the
     * end is exclusive.
     */
    private fun getStartTSOrEndTSofMonth(isGetStartTS: Boolean): Long {
        var ts: Long = 0
        context?.let { context ->
            val cal = Calendar.getInstance()
            cal.time = mCurrentDate
            val map = context.rangeOfPeriodTime(calendar = cal)
            val startTS = map.keys.firstOrNull() ?: 0L
            val endTS = map.values.firstOrNull() ?: 0L
            ts = if (isGetStartTS) startTS else endTS
        }
        return ts
    }

    /**
     * Fills a SummaryDayCalendar with the period's expense, income and balance, plus the
     * carried-over amounts when that setting is on, and hands it to the adapter.
     */
    fun setAmountView() {
        val info = SummaryDayCalendar()
        if (context != null) {
            val startTS = getStartTSOrEndTSofMonth(true)
            val endTS = getStartTSOrEndTSofMonth(false)
            // 今月の支出（合計）
            val sumExepnse =
                Utils.getSumAmount(context, 0, startTS, endTS-1)
            info.textExpenses =
                getNumberFormatCurrency(requireContext(), sumExepnse) + getUnitCurrency(requireContext())
            val sumIncome = Utils.getSumAmount(context, 1, startTS, endTS-1)
            info.textIncome =
                getNumberFormatCurrency(requireContext(), sumIncome) + getUnitCurrency(requireContext())
            // For example, income 5000 and expenses 3000 give 2000, drawn in fontPlus; a balance
            // of exactly 0 fails the > 0 test and gets fontMinus.
            val sumBalance = sumIncome - sumExepnse
            info.textBalance =
                getNumberFormatCurrency(requireContext(), sumBalance) + getUnitCurrency(requireContext())

            val balanceColor: Int?
            balanceColor = if (sumBalance > 0) {
                // Below API 23 the Resources.getColor overload is used, since Context.getColor
                // exists only from M onward.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getContext()!!.resources.getColor(R.color.fontPlus)
                } else {
                    getContext()!!.getColor(R.color.fontPlus)
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    resources.getColor(R.color.fontMinus)
                } else {
                    context?.getColor(R.color.fontMinus)
                }
            }
            // context?.getColor can yield null, in which case the summary keeps its own default
            // color.
            if (balanceColor != null) {
                info.textBalanceColor = balanceColor
            }

            // 繰越機能が無効な場合は前月残高と繰越金を非表示にする
            if (Utils.loadSetting(activity, "disp_carryover") == 1) {
                info.layoutLastMonthBalanceIsVisible = true

                // 前月末時点の残高
                val dateLast = Calendar.getInstance()
                // One millisecond before the period start, so the sums below cover everything from
                // time 0 up to the end of the previous period, inclusive.
                dateLast.timeInMillis = startTS
                dateLast.add(Calendar.MILLISECOND, -1)
                val sumExepnseLast =
                    Utils.getSumAmount(context, 0, 0, dateLast.time.time)
                val sumIncomeLast =
                    Utils.getSumAmount(context, 1, 0, dateLast.time.time)

                // 繰越金 = (初期残高＋前月までの収入) - 前月までの支出
                val initialBalance = Utils.loadSetting(activity, "initial_balance") as? Long ?: 0L
                // For example, initial balance 10000, earlier income 50000 and earlier expenses
                // 40000 give a carry of 20000; with a period balance of 2000 the total is 22000.
                // These two texts get no currency unit appended, unlike the three above.
                val carry = (sumIncomeLast + initialBalance) - sumExepnseLast
                info.textCarry = getNumberFormatCurrency(requireContext(), carry)
                info.textTotal = getNumberFormatCurrency(requireContext(), sumBalance + carry)
            } else {
                info.layoutLastMonthBalanceIsVisible = false
            }
            // Reaches the adapter current at this moment, which is why setListView must already
            // have rebuilt it.
            adapter?.setSummaryInfo(info)
        }
    }

    /**
     * Reads the period's rows between start and end - 1, builds mItemList, rebuilds the adapter,
     * then refreshes the calendar day totals, even after a failure, from whatever mItemList holds.
     */
    fun setListView() {
        val startTS = getStartTSOrEndTSofMonth(true)
        val endTS = getStartTSOrEndTSofMonth(false)

        // Cleared before the query, so after an exception the list holds only the rows read so
        // far.
        mItemList.clear()
        val datas = DBADailyDatas(context)
        val categories = DBACategories(context)
        try {
            datas.readDataBase()

            // データの取得
            val selectSql = "SELECT d.*, c.name, c.color FROM daily_datas d" +
                    " LEFT JOIN categories c ON c.id = d.category_id " +
                    " WHERE input_date between ? and ? ORDER BY input_date DESC"
            // Bounds are bound as string arguments; end - 1 makes the BETWEEN range exclude the
            // next period's start.
            val cursor = datas.queryCursor(
                selectSql, arrayOf(
                    startTS.toString(), (endTS - 1).toString()
                )
            )

            // カテゴリーリストの取得
            categories.readDataBase()
            val catList = categories.findAll()

            // 表示リスト作成
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Indices 0 to 8 follow the column order of d.*, so this depends on
                    // daily_datas having those nine columns in this order; index 4 is read as the
                    // category id, and 9 and 10 are the joined c.name and c.color.
                    var item = DataDailyData(
                        cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
                        cursor.getLong(6), cursor.getLong(7), cursor.getLong(8)
                    )
                    // Looked up in the in-memory category list by id, separately from the joined
                    // row.
                    val category = catList.firstOrNull {
                        it.id.toInt() == cursor.getInt(4)
                    }

                    // Category id 0 gets the fixed R.mipmap.categorynashi icon; other matches use
                    // their own resourceId, and a missing match leaves the item without a
                    // category.
                    val resId = if (category != null && category.categoryId == 0) {
                        R.mipmap.categorynashi
                    } else {
                        category?.resourceId
                    }

                    if (category != null) {
                        item.category = DataCategory(
                            cursor.getInt(4), cursor.getString(9), resId ?: 0, cursor.getString(10)
                        )
                    }
                    mItemList.add(item)
                }
                cursor.close()
                setAdapter()
            } else {
                // Without a cursor the list view is detached from its adapter, while the adapter
                // field keeps its old instance.
                val recyclerItems = view?.findViewById<RecyclerView>(R.id.recyclerItems)
                recyclerItems?.adapter = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Both databases are closed whether or not the read succeeded.
            datas.closeDataBase()
            categories.closeDataBase()
        }
        // カレンダーに合計金額を設定
        setCalendarAmount()
    }

    /**
     * Creates a fresh layout manager, animator and adapter on every call, then re-attaches swipe
     * handling.
     */
    private fun setAdapter() {
        context?.let { context ->

            val recyclerItems = view?.findViewById<RecyclerView>(R.id.recyclerItems)
            recyclerItems?.layoutManager = LinearLayoutManager(context)
            recyclerItems?.itemAnimator = DefaultItemAnimator()
            adapter = DailyListAdapter(context, this)
            recyclerItems?.adapter = adapter

            // データをセットしてアダプターを更新
            adapter?.setListDataDaiLy(mItemList)

            // Turns off nested scrolling so the list scrolls with its parent.
            recyclerItems?.isNestedScrollingEnabled = false

            // スワイプリスナー
            helper?.attachToRecyclerView(null)
            // No drag directions (0) and left swipe only.
            val itemTouchHelperCallback = CalendarItemTouchHelper(0, ItemTouchHelper.LEFT, this)
            helper = ItemTouchHelper(itemTouchHelperCallback)
            helper!!.attachToRecyclerView(view?.findViewById<RecyclerView>(R.id.recyclerItems))
        }
    }

    /**
     * Stores the date first, because getStartTSOrEndTSofMonth below reads mCurrentDate. With no
     * context nothing happens, and the date is not stored either.
     */
    fun setCurrentDateView(currentDate: Date) {
        context?.let { context ->
            mCurrentDate = currentDate

            // 設定がない場合は1を使う
            val startDay = Utils.loadSetting(activity, "day_start_calendar") as? Int ?: 1

            val pickerDate = Calendar.getInstance()
            pickerDate.timeInMillis = mCurrentDate.time
            // The label shows the period's text range in parentheses.
            val range = context.getTextRangeOfPeriodTime(calendar = pickerDate)
            view?.findViewById<TextView>(R.id.textCurrentPeriod)?.text = "($range)"

            val startCal = Calendar.getInstance()
            startCal.timeInMillis = getStartTSOrEndTSofMonth(true)

            val endCal = Calendar.getInstance()
            endCal.timeInMillis = getStartTSOrEndTSofMonth(false)

            // The calendar gets the period bounds and the start-day setting, which is 1 when
            // unset.
            view?.findViewById<CalendarView>(R.id.calendarView)?.set(startCal, endCal, startDay)

            view?.findViewById<TextView>(R.id.textCurrentMonth)?.text = Utils.toDateStr(
                context,
                mCurrentDate,
                getString(R.string.month_format)
            )
        }
    }

    /**
     * Runs after onActivityCreated and again on each return from the input screens, so edits
     * appear; the list is reloaded before the totals that feed the adapter it builds.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.showBottomNavigation(true)
        mAdmobView?.resume()
        setListView()
        setAmountView()
        setUnitCurrency()
    }

    private fun setUnitCurrency() {
    }

    override fun onPause() {
        super.onPause()
        mAdmobView?.pause()
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        TODO("not implemented")
    }

    override fun notifyItemMoved(
        from: RecyclerView.ViewHolder?,
        target: RecyclerView.ViewHolder?,
        fromPos: Int,
        toPos: Int
    ) {
        TODO("not implemented")
    }

    // スワイプ
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int, position: Int) {
        // Only DailyListAdapter row holders are handled; the swiped item and its position are kept
        // for the dialog callbacks.
        if (viewHolder is DailyListAdapter.RecyclerViewHolder) {
            currentPos = position
            val deletedItem = viewHolder.mItem
            if (direction == ItemTouchHelper.RIGHT && direction == ItemTouchHelper.LEFT) {
                activity?.let {
                    deleteItem(it, deletedItem)
                }
                adapter!!.removeItem(position)
            } else {
                // Both branches ask for confirmation. OK deletes from the database, removes the
                // row and reloads; cancel only redraws the swiped row at its position so it
                // reappears.
                if (deletedItem!!.fixedCostSettingId > 0) {

                    // 固定費から生成されたデータの場合
                    val title = getString(R.string.delete_dialog_title)
                    val message = getString(R.string.delete_fixeddata_message)
                    val dialog = MessageDialogFragment.getInstance(title, message)
                    dialog.setOkClickListener(DialogInterface.OnClickListener { DialogInterface, i ->
                        deleteItem(activity as Context, deletedItem)
                        adapter!!.removeItem(position)
                        // setListView builds a new adapter, so the adapter!! on the following line
                        // refers to that new instance.
                        setListView()
                        setAmountView()
                        adapter!!.notifyDataSetChanged()
                    })

                    dialog.setNgClickListener(DialogInterface.OnClickListener { DialogInterface, i ->
                        // 左スワイプで消えてしまう場合があるため戻す
                        adapter?.notifyItemChanged(position)
                    })
                    // Not cancelable, so the user must press OK or cancel, and one of the two
                    // listeners always runs.
                    dialog.isCancelable = false
                    dialog.show(childFragmentManager, "dialog")
                } else {

                    // 通常の項目の場合
                    val title = getString(R.string.delete_dialog_title)
                    val message = getString(R.string.delete_item_message)
                    val dialog = MessageDialogFragment.getInstance(title, message)

                    dialog.setOkClickListener(DialogInterface.OnClickListener { DialogInterface, i ->
                        deleteItem(activity as Context, deletedItem)
                        adapter!!.removeItem(position)

                        // Also redraws the period label and calendar bounds before the reload.
                        setCurrentDateView(mCurrentDate)
                        setListView()
                        setAmountView()
                    })

                    dialog.setNgClickListener(DialogInterface.OnClickListener { dialogInterface, i ->
                        // 左スワイプで消えてしまう場合があるため戻す
                        adapter?.notifyItemChanged(position)
                    })

                    dialog.isCancelable = false
                    dialog.show(childFragmentManager, "dialog")
                }
            }
        }
    }

    // 項目削除
    fun deleteItem(context: Context, deletedItem: DataDailyData?) {
        // Errors are printed and swallowed, and the database is always closed; callers remove the
        // row from the adapter whether or not the delete succeeded.
        val dba = DBADailyDatas(context)
        try {
            dba.loadDataBase()
            dba.delete(deletedItem)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dba.closeDataBase()
        }
    }

    override fun onItemClick(view: View, data: DataDailyData) {
        val pref = AppPref(activity)
        // Saves the displayed period so onActivityCreated restores it when this screen is
        // recreated after editing.
        pref.write("calendar_last_ym", mCurrentDate.time)

        val nextFragment = InputMainFragment.newInstance(data.type, data, 1)
        (context as MainActivity).nextScreen(nextFragment as Fragment, true)
    }

    companion object {

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment CalendarFragment.
         */
        fun newInstance () : CalendarFragment {
            // Created with an empty arguments bundle; nothing is read from it.
            val fragment = CalendarFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
