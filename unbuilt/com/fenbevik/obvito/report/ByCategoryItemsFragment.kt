/*
 * Shows, for one category and entry type, a bar chart of monthly totals and a list of the entries
 * in the month whose bar is selected. On resume, a background coroutine loads the category, asks
 * the database for the earliest and latest input dates, builds an ordered map of month periods
 * (start timestamp to end timestamp) that follows the configured start day, then runs one sum
 * query per period to build the bars. A bar's x value is its position in that map, so the axis
 * formatter, the selection listener and the per-bar colour list all depend on the map's insertion
 * order. Highlighting a bar recolours it and loads that period's entries into the list and the
 * toolbar title. View changes are sent to the main thread, and the period map is replaced there
 * while the loader waits on a latch.
 */
package com.fenbevik.obvito.report

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.ads.AdView
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.MyValueFormatter
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.db.DataCategory
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.input.InputMainFragment
import com.fenbevik.obvito.getColorIcon
import com.fenbevik.obvito.getCurrentMonthTs
import com.fenbevik.obvito.getNumberFormatCurrency
import com.fenbevik.obvito.getStartDateOfMonth
import com.fenbevik.obvito.getUnitCurrency
import com.fenbevik.obvito.findTheStartDateOfMonth
import com.fenbevik.obvito.resetToStartOrEndDate
import com.fenbevik.obvito.rangeOfPeriodTime

import java.util.Calendar
import java.util.Date
import java.util.concurrent.CountDownLatch

import kotlin.math.abs

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ByCategoryItemsFragment : BaseFragment(),
    ByCategoryItemsAdapter.RecyclerViewHolder.ItemClickListener,
    OnChartValueSelectedListener {

    /**
     * Resumed and paused with the fragment; the null-safe calls do nothing while it is unset.
     */
    private var mAdMobView: AdView? = null
    /**
     * Built in setDataForGraph; onValueSelected later changes its colours in place and refreshes
     * it.
     */
    private var mBarData: BarData? = null
    private var mBarDataSet: BarDataSet? = null
    private var mCategoryItemsAdapter: ByCategoryItemsAdapter? = null
    /**
     * Category id and entry type come from the arguments and are bound as query parameters in
     * every database query.
     */
    private var mCategory = 0
    private var mType = 0
    /**
     * Start of the period to highlight; setDataForGraph highlights a bar only when this equals
     * that period's start key exactly, otherwise bar 0 is highlighted.
     */
    private var mCurrentDate: Date? = null
    private var startDateOfMonthBySetting = 1
    /**
     * Keys are period start times and values are period end times; insertion order gives the
     * chart's x index, so the first period is bar 0.
     */
    private val mHashMapStartEndDateOfMonth: LinkedHashMap<Long, Long> = LinkedHashMap()
    /**
     * One entry per period, with x equal to the period's index and y equal to its summed amount.
     */
    private val mEntries: MutableList<BarEntry> = mutableListOf()
    private var mDataCategory: DataCategory? = null
    /**
     * Stays true unless at least one period has a positive sum; it decides between drawing the
     * chart and showing the no-data state.
     */
    private var mIsEmpty = true
    private var mHighlightColor = 0
    private var mNormalColor = 0
    /**
     * One colour per bar, aligned by index with mEntries, so it must be rebuilt whenever the
     * entries are rebuilt.
     */
    private var mArrayColor: ArrayList<Int> = ArrayList()
    /**
     * Index of the bar currently drawn in the highlight colour; -1 means none yet.
     */
    private var mCurrentColumn = -1

    private var mIsAdTest = false

    //when activity created, we need custom toolbar
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The date is set only while null, so a period later chosen by tapping a bar survives when
        // this runs again for the same instance, for example after returning from the detail
        // screen.
        arguments?.let {
            mType = it.getInt(ARG_TYPE, 0)
            mCategory = it.getInt(ARG_CATEGORY_ID, 0)
            if (mCurrentDate == null) {
                mCurrentDate = Date()
                // With no start-date argument the time becomes 0, which matches no period start,
                // so bar 0 is highlighted.
                mCurrentDate!!.time = it.getLong(ARG_START_DATE, 0)
            }
        }
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as? MainActivity)?.showBottomNavigation(false)
        // Needs the inflated view, so it can only run after onCreateView has returned the layout.
        initRecyclerView()

        // The chart's own no-data text is blanked because tvNoData shows the empty state instead.
        requireView().findViewById<BarChart>(R.id.bcMonthReport).setNoDataText("")

        context?.let {
            //set color for the back icon
            val color = getColorIcon(it)
            // The navigation icon is tinted with the theme's icon colour so it stays visible
            // against the toolbar.
            var resourceReturn = requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon
            resourceReturn?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    //init list display deal in category
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerItems).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerItems).itemAnimator =
            DefaultItemAnimator()
        // The fragment is the click listener, so taps on rows reach onItemClick.
        mCategoryItemsAdapter = ByCategoryItemsAdapter(context!!, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerItems).adapter = mCategoryItemsAdapter
    }

    //set data for list deal in category
    private fun setDataForRecyclerView(fromTS: Long, toTS: Long) {
        context?.let { context ->
            val listDetail = getDataInPeriod(fromTS, toTS)
            // When the period has no rows, the list and the title keep their previous content.
            if (listDetail.isEmpty()) return
            var total = 0L
            listDetail.forEach {
                total += it.amount
            }

            // Every row carries the cached mDataCategory, so the first row's category names the
            // whole list.
            val categoryName =
                listDetail.firstOrNull()?.category?.getName(context) ?: getString(R.string.no_category)
            // Records the shown period so the next setDataForGraph run highlights the same bar.
            mCurrentDate?.time = fromTS
            val dateStr = Utils.toDateStr(
                context,
                getCurrentMonthTs(context, fromTS, toTS),
                context.getString(R.string.month_format_report)
            )
            val total1 = total

            // For example, rows of 300 and 900 give a total of 1200, which is formatted with the
            // currency unit after the category name and month text.
            val mTitle = "$categoryName ($dateStr) ${formatValueWithCurrency(total1)}"
            requireView().findViewById<Toolbar>(R.id.toolbar).title = mTitle
            mCategoryItemsAdapter?.setListCategory(listDetail)
        }
    }

    //when user click item in recycler view open detail screen for this item
    override fun onItemClick(view: View, data: DataDailyData) {
        (context as MainActivity).nextScreen(
            InputMainFragment.newInstance(data.type, data, 1),
            true
        )
    }

    //format value with the currency unit
    private fun formatValueWithCurrency(value: Any): String {
        // Any value whose string form parses as a number works, such as the Long 1200 or the Float
        // 1200.0; a non-numeric string throws NumberFormatException.
        return "${
            context?.let {
                getNumberFormatCurrency(
                    it,
                    value.toString().toDouble()
                )
            }
        }${context?.let { getUnitCurrency(it) }}"
    }

    //get deal data in a period
    private fun getDataInPeriod(
        fromTS: Long = 0,
        toTS: Long = 0,
        typeOfQuery: Int = GET_ALL_DATE_TYPE
    ): ArrayList<DataDailyData> {
        // One of three query shapes is chosen by typeOfQuery: the rows of a period, the sum of a
        // period, or the overall min and max input dates.
        val list = ArrayList<DataDailyData>()
        val dbADailyDatas = DBADailyDatas(context)
        try {
            dbADailyDatas.readDataBase()
            //check and get support of typeof query
            val strQuery = when (typeOfQuery) {
                GET_ALL_DATE_TYPE -> {
                    "SELECT d.*, c.name, c.color FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id  WHERE d.type = ? and d.input_date between ? and ? and d.category_id = ? ORDER BY input_date DESC"
                }
                GET_SUM_AMOUT_TYPE -> {
                    "SELECT SUM(amount) FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id  WHERE d.type = ? and d.input_date between ? and ? and d.category_id = ?"
                }
                else -> {
                    "SELECT MIN(input_date), MAX(input_date) FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id  WHERE d.type = ? and d.category_id = ?"
                }
            }
            // The min/max query has only two placeholders, so fromTS and toTS are left out; the
            // order of each array must follow the order of the ? marks.
            val params = if (typeOfQuery == GET_MIN_MAX_INPUT_DATE_TYPE) {
                arrayOf(
                    mType.toString(),
                    mCategory.toString()
                )
            } else {
                arrayOf(
                    mType.toString(),
                    fromTS.toString(),
                    toTS.toString(),
                    mCategory.toString()
                )
            }
            val cursor = dbADailyDatas.queryCursor(
                strQuery,
                params
            )
            // use closes the cursor even when reading a row throws.
            cursor?.use {
                while (it.moveToNext()) {
                    val dataDailyData = DataDailyData()
                    when (typeOfQuery) {
                        GET_ALL_DATE_TYPE -> {
                            // The indexes assume the column order of daily_datas; the joined name
                            // and colour columns after index 8 are not read.
                            dataDailyData.id = it.getLong(0)
                            dataDailyData.inputDate = it.getLong(1)
                            dataDailyData.amount = it.getLong(2)
                            dataDailyData.memo = it.getString(3)
                            dataDailyData.categoryId = it.getInt(4)
                            dataDailyData.type = it.getInt(5)
                            dataDailyData.fixedCostSettingId = it.getLong(6)
                            dataDailyData.createdAt = it.getLong(7)
                            dataDailyData.updatedAt = it.getLong(8)
                            // The category comes from the cached object loaded in onResume rather
                            // than from the joined columns.
                            dataDailyData.category = mDataCategory
                        }
                        GET_SUM_AMOUT_TYPE -> {
                            // The sum query yields a single row, so at most one object is
                            // returned.
                            dataDailyData.amount = it.getLong(0)
                        }
                        else -> {
                            // The min and max input dates are stored in createdAt and updatedAt of
                            // a placeholder object; prepareData reads them back from those fields.
                            dataDailyData.createdAt = it.getLong(0)
                            dataDailyData.updatedAt = it.getLong(1)
                        }
                    }
                    list.add(dataDailyData)
                }
            }
        } catch (e: Exception) {
            // On error the trace is printed and the rows read so far are returned.
            e.printStackTrace()
        } finally {
            // The database is closed on every path, including after an exception.
            dbADailyDatas.closeDataBase()
        }
        return list
    }

    //get color from a theme attribute
    fun getColor(attrId: Int): Int {
        // If the attribute does not resolve, data keeps its default of 0.
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(attrId, typedValue, true)
        return typedValue.data
    }

    //create graph
    private fun setUpBarChart() {
        // Reads mHashMapStartEndDateOfMonth, so it must run after getMonthBySetting has filled the
        // map.
        context?.let { context ->
            //format text for column label
            val myXAxisValueFormatter = MyValueFormatter { value, _ ->
                val periodTime =
                    mHashMapStartEndDateOfMonth.entries.elementAtOrNull(value.toInt())
                // An index outside the map, such as the label at axisMaximum, gets an empty label.
                if (periodTime != null) {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis =
                        getCurrentMonthTs(context, periodTime.key, periodTime.value)
                    // Bars in January use a different format resource from the other months.
                    val format =
                        context.getString(
                            if (cal[Calendar.MONTH] == 0) R.string.month_format else R.string.month_format_report
                        )
                    Utils.toDateStr(context, cal.timeInMillis, format)
                } else {
                    ""
                }
            }

            //format text for Y axis labels
            val myYAxisValueFormatter = MyValueFormatter { value, axis ->
                formatValueWithCurrency(value)
            }

            val colorText = getColor(R.attr.fontPrimary)
            val colorBack = getColor(R.attr.colorBack)
            with(requireView().findViewById<BarChart>(R.id.bcMonthReport)) {
                //config Y Axis
                with(axisLeft) {
                    setDrawLabels(true)
                    valueFormatter = myYAxisValueFormatter
                    position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
                    axisMinimum = 0f
                    // Asks for about six labels without forcing the exact count.
                    setLabelCount(6, false)
                    setDrawAxisLine(false)
                    textColor = colorText
                    textSize = TEXT_SIZE
                }
                //config X Axis
                val xAxis = requireView().findViewById<BarChart>(R.id.bcMonthReport)?.xAxis
                xAxis?.position = XAxis.XAxisPosition.BOTTOM
                xAxis?.setDrawGridLines(false)
                xAxis?.setDrawLabels(true)
                // With 12 periods, bars sit at 0 to 11 and the axis ends at 12, leaving room for
                // the last bar.
                xAxis?.axisMaximum =
                    mHashMapStartEndDateOfMonth.count().toFloat()
                xAxis?.valueFormatter = myXAxisValueFormatter
                xAxis?.textColor = colorText
                xAxis?.textSize = TEXT_SIZE
                //config the chart
                setOnChartValueSelectedListener(this@ByCategoryItemsFragment)
                setDrawBarShadow(false)
                description.isEnabled = false
                legend.isEnabled = false

                //disable zoom for chart
                setPinchZoom(false)
                isScaleEnabled = false
                setDrawGridBackground(false)
                setNoDataTextColor(colorText)

                xAxis?.let {
                    // Limits the visible range to the x-axis label count, so when there are more
                    // periods the rest are reached by scrolling.
                    setVisibleXRangeMaximum(it.labelCount.toFloat())
                }
                setBackgroundColor(colorBack)

                axisRight.isEnabled = false
            }
        }
    }

    //extension method for resetting time to start or end
    private fun Calendar.resetTimeToStartMonth(isResetToEnd: Boolean) {
        // Without a context the calendar is left unchanged; when resetting to the end, one day is
        // taken off after the start-date adjustment.
        context?.let { context ->
            this.resetToStartOrEndDate(isResetToEnd)
            this.findTheStartDateOfMonth(context)
            this.add(Calendar.DAY_OF_MONTH, if (isResetToEnd) -1 else 0)
        }
    }

    //prepare data to show in graph
    internal fun prepareData() {
        context?.let { context ->
            val listTimes = getDataInPeriod(typeOfQuery = GET_MIN_MAX_INPUT_DATE_TYPE)
            showOrHideTvNoData(listTimes.isEmpty())
            if (listTimes.isEmpty()) {
                // Because let is inline, this return leaves prepareData itself, so the chart setup
                // below is skipped too.
                return
            }

            //get start day of month of setting
            startDateOfMonthBySetting = Utils.loadSetting(
                activity,
                "day_start_month"
            ) as? Int ?: 1

            // An earliest date whose day comes before the period's start day belongs to the
            // previous period, so the month is moved back by one; with start day 25, an entry on
            // the 10th is counted in the period that began last month.
            val startCalendar: Calendar = Calendar.getInstance().apply {
                timeInMillis = listTimes.firstOrNull()?.createdAt ?: 0L
                val dayOfMonth = this[Calendar.DAY_OF_MONTH]
                val startDayOfMonth = getStartDateOfMonth(context, this)
                val raiseMonth = if (dayOfMonth < startDayOfMonth) -1 else 0
                this.add(Calendar.MONTH, raiseMonth)
                this.resetTimeToStartMonth(false)
            }
            // A latest date on or after the start day belongs to a period that ends in the
            // following month, so the month moves forward by one before the end is set; with start
            // day 25, an entry on the 28th moves to next month.
            val endCalendar: Calendar = Calendar.getInstance().apply {
                timeInMillis = listTimes.firstOrNull()?.updatedAt ?: 0L
                val dayOfMonth = this[Calendar.DAY_OF_MONTH]
                val startDayOfMonth = getStartDateOfMonth(context, this)
                val raiseMonth = if (dayOfMonth < startDayOfMonth) 0 else 1
                this.add(Calendar.MONTH, raiseMonth)
                this.resetTimeToStartMonth(true)
            }

            // Months between the two calendars; a start in MONTH 10 and an end in MONTH 1 of the
            // next year gives 12 - (10 - 1) = 3.
            val diff =
                (endCalendar[Calendar.YEAR] - startCalendar[Calendar.YEAR]) * 12 - (startCalendar[Calendar.MONTH] - endCalendar[Calendar.MONTH])
            // Short ranges get at least ten extra earlier months; with diff 3, the start moves
            // back 10 months and the chart shows those months as empty bars.
            if (abs(diff) <= MIN_MONTH_IN_CHART) {
                startCalendar.add(Calendar.MONTH, -MIN_MONTH_IN_CHART)
            }
            getMonthBySetting(startCalendar, endCalendar)
        }
        // Posted to the main thread, and skipped if the view is gone by the time the coroutine
        // reaches this point.
        activity?.runOnUiThread {
            if (view != null) setUpBarChart()
        }
    }

    //show or hide textview no data
    private fun showOrHideTvNoData(isShowTvNoData: Boolean) {
        // The chart is made INVISIBLE rather than GONE, so it keeps its place in the layout.
        activity?.runOnUiThread {
            view?.findViewById<TextView>(R.id.tvNoData)?.post {
                if (isShowTvNoData) {
                    view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
                    view?.findViewById<BarChart>(R.id.bcMonthReport)?.visibility =
                        View.INVISIBLE
                } else {
                    view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
                    view?.findViewById<BarChart>(R.id.bcMonthReport)?.visibility =
                        View.VISIBLE
                }
            }
        }
    }

    //set data for graph
    internal fun setDataForGraph() {
        // Runs on the background coroutine and issues one sum query for each period in the map.
        var currentIndexOfBar = 0
        val arr: ArrayList<Long> = ArrayList()
        mIsEmpty = true
        mEntries.clear()
        mHashMapStartEndDateOfMonth.entries.forEachIndexed { i, e ->
            val dataOfMonth = getDataInPeriod(e.key, e.value, 1).firstOrNull()
            //set data and bar for graph
            if (mCurrentDate?.time == e.key) {
                currentIndexOfBar = i
            }
            // A period with no sum row counts as 0.
            val amount = dataOfMonth?.amount ?: 0
            // Keeps the exact Long amounts for the labels, because BarEntry stores floats and
            // loses precision above 2^24.
            arr.add(amount)
            if (amount > 0) {
                mIsEmpty = false
            }
            val bar = BarEntry(i.toFloat(), amount.toFloat())
            mEntries.add(bar)
        }

        if (!mIsEmpty) {
            // Falls back to the fixed colour when the category or its colour is missing.
            val color = mDataCategory?.color ?: NO_THING_CATEGORY_COLOR
            mHighlightColor = Color.parseColor(color)
            // Unselected bars are the category colour blended 40% toward white; the selected bar
            // uses the full colour.
            mNormalColor = ColorUtils.blendARGB(mHighlightColor, Color.WHITE, 0.4f)
            mBarDataSet = BarDataSet(mEntries, "")
            mArrayColor = ArrayList()
            val size = mEntries.size
            // One normal colour per bar, so the list indexes match the entry indexes.
            for (n in 1..size) {
                mArrayColor.add(mNormalColor)
            }
            mBarDataSet?.colors = mArrayColor
            mBarDataSet?.highLightColor = mHighlightColor
            val formatter = MyValueFormatter { _, index ->
                if (index != null) {
                    // The formatter receives the bar index and shows the exact amount from arr
                    // instead of the float value.
                    formatValueWithCurrency(arr[index.toInt()])
                } else {
                    ""
                }
            }
            mBarDataSet?.valueFormatter = formatter
            mBarData = BarData(mBarDataSet)
            mBarData?.setValueTextColor(mNormalColor)
            // A width of 0.6 leaves a gap of 0.4 between neighbouring bars.
            mBarData?.barWidth = 0.6f
            mBarData?.setValueTextSize(TEXT_SIZE)
            activity?.runOnUiThread {
                view?.findViewById<BarChart>(R.id.bcMonthReport)?.post {
                    view?.findViewById<BarChart>(R.id.bcMonthReport)?.data = mBarData
                    // Scrolls so the selected bar starts near the left edge; the 0.4 offset
                    // matches the space left by the bar width.
                    view?.findViewById<BarChart>(R.id.bcMonthReport)?.moveViewToX(
                        currentIndexOfBar - 0.4f
                    )
                    val h = Highlight(
                        currentIndexOfBar.toFloat(),
                        0F,
                        0
                    )
                    // Calling the listener makes onValueSelected recolour the bar and fill the
                    // list for that period.
                    view?.findViewById<BarChart>(R.id.bcMonthReport)
                        ?.highlightValue(h, true)
                    view?.findViewById<BarChart>(R.id.bcMonthReport)?.invalidate()
                }
            }
        } else {
            // With no positive sum, the no-data text replaces the chart and the list and progress
            // bar are hidden.
            activity?.runOnUiThread {
                view?.findViewById<TextView>(R.id.tvNoData)?.post {
                    view?.findViewById<BarChart>(R.id.bcMonthReport)?.visibility =
                        View.INVISIBLE
                    view?.findViewById<TextView>(R.id.tvNoData)?.visibility =
                        View.VISIBLE
                }
                view?.findViewById<RecyclerView>(R.id.recyclerItems)?.visibility =
                    View.INVISIBLE
                view?.findViewById<LinearLayout>(R.id.llProgressBar)?.visibility =
                    View.INVISIBLE
            }
        }
    }

    //create startday and endday of month based on the setting start day of month
    private fun getMonthBySetting(fromCalendar: Calendar, endCalendar: Calendar) {
        // Collects every period from fromCalendar up to the one whose end equals the end of the
        // final period.
        context?.let { context ->
            var maxTime = context.rangeOfPeriodTime(calendar = endCalendar).values.firstOrNull() ?: 0L
            var calendar: Calendar? = fromCalendar.clone() as? Calendar
            var isLoop = true
            val periods = LinkedHashMap<Long, Long>()
            while (isLoop) {
                val maxTimeOfCurrentMonth = context.rangeOfPeriodTime(calendar = calendar).values.firstOrNull() ?: 0L
                // The loop stops at the first period that ends after the final period's end.
                if (maxTimeOfCurrentMonth > maxTime) {
                    isLoop = false
                } else {
                    val timeOfMonth = context.rangeOfPeriodTime(
                        calendar = calendar
                    )
                    // The calendar moves one month forward only after the current period has been
                    // read.
                    calendar?.add(Calendar.MONTH, +1)
                    // Periods are collected here and replace the whole map below, so repeated
                    // onResume calls do not duplicate months.
                    periods.putAll(timeOfMonth)
                }
            }
            // The map is replaced on the UI thread, where the chart reads it, and loading waits
            // until it is in place.
            val host = activity ?: return
            // The background thread waits until the main thread has swapped the map, so
            // setDataForGraph then reads the complete set of periods.
            val latch = CountDownLatch(1)
            host.runOnUiThread {
                mHashMapStartEndDateOfMonth.clear()
                mHashMapStartEndDateOfMonth.putAll(periods)
                latch.countDown()
            }
            latch.await()
        }
    }

    //listener when click value column in graph
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // e.x is the period index, because each entry's x is its position in the map.
        if (e == null) return
        val listItems = mHashMapStartEndDateOfMonth.entries
        val periodTime = listItems.elementAt(e.x.toInt())
        activity?.runOnUiThread {
            // The previously selected bar is returned to the normal colour before the new one is
            // marked.
            if (mCurrentColumn != -1) {
                mArrayColor[mCurrentColumn] = mNormalColor
            }
            // The entry given by the chart is the same object stored in mEntries, so indexOf finds
            // its position.
            mCurrentColumn = mEntries.indexOf(e)
            mArrayColor[mCurrentColumn] = mHighlightColor
            mBarDataSet?.colors = mArrayColor
            // Value labels take the same colours as the bars, so only the selected bar's label
            // uses the highlight colour.
            mBarDataSet?.setValueTextColors(mArrayColor)
            mBarData?.notifyDataChanged()
            // Runs the period's row query on the main thread and updates the title and the list.
            setDataForRecyclerView(periodTime.key, periodTime.value)
        }
    }

    /**
     * Tapping empty space leaves the last selection and its list in place.
     */
    override fun onNothingSelected() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_by_category_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //check show ad mob or not
        checkShowAd()
    }

    /**
     * Each resume reloads everything, so changes made on the detail screen appear on return.
     */
    override fun onResume() {
        super.onResume()
        mAdMobView?.resume()
        // The progress bar stays visible until the background load has finished.
        requireView().findViewById<LinearLayout>(R.id.llProgressBar).visibility = View.VISIBLE
        GlobalScope.launch {
            // The category is loaded first because getDataInPeriod attaches it to each row and
            // setDataForGraph uses its colour.
            mDataCategory = Utils.getCategory(context, mCategory)
            // prepareData must fill the period map before setDataForGraph reads it.
            prepareData()
            setDataForGraph()
            activity?.runOnUiThread {
                view?.findViewById<LinearLayout>(R.id.llProgressBar)?.visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mAdMobView?.pause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes the activity's menu items while this screen is shown.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button goes back through MainActivity, and the super result is still returned.
        if (item.itemId == android.R.id.home) {
            (requireActivity() as MainActivity).backScreen()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val ARG_START_DATE = "start_date"
        const val ARG_TYPE = "type"
        const val ARG_CATEGORY_ID = "category_id"
        /**
         * Ranges of up to this many months are pushed back by this many months.
         */
        private const val MIN_MONTH_IN_CHART = 10
        private const val TEXT_SIZE = 10f
        /**
         * Bar colour used when the category gives none.
         */
        const val NO_THING_CATEGORY_COLOR = "#ff8204"
        const val HOLIDAY_BEFORE = 2
        const val HOLIDAY_AFTER = 3

        val HOLIDAYS = arrayListOf(Calendar.SATURDAY, Calendar.SUNDAY)

        /**
         * Query codes for getDataInPeriod; setDataForGraph passes the literal 1, which is the sum
         * query.
         */
        private const val GET_ALL_DATE_TYPE = 0
        private const val GET_SUM_AMOUT_TYPE = 1
        private const val GET_MIN_MAX_INPUT_DATE_TYPE = 2

        /**
         * Packs the arguments that onActivityCreated reads; start highlights a bar only when it
         * equals that period's start time exactly.
         */
        fun newInstance(type: Int, categoryId: Int, start: Long): ByCategoryItemsFragment {
            val fragment = ByCategoryItemsFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_TYPE, type)
            bundle.putInt(ARG_CATEGORY_ID, categoryId)
            bundle.putLong(ARG_START_DATE, start)
            fragment.arguments = bundle
            return fragment
        }
    }
}
