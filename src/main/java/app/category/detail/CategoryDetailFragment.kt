/*
 * Draws a bar chart of one category's totals per period for one record type, and lists the records
 * of the selected bar. onResume starts a background job that loads the category and asks
 * queryRecords for the earliest and latest record dates. initDailyData widens that span into a run
 * of periods in dailyDatas, and initBarData sums each period into a bar. The chart is then set up
 * on the UI thread and the bar matching startDate is highlighted, which calls onValueSelected to
 * fill the list and the toolbar title. dailyDatas, entries, barColors and values share one index
 * per bar, so their order must stay aligned.
 */
package app.category.detail

import android.database.Cursor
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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialogs.AppUtils
import app.dialogs.AxisValueFormatter
import app.obvito.db.Category
import app.obvito.db.DatabaseHelper
import app.obvito.db.Transaction
import app.ui.base.BaseFragment2
import app.ui.binding.FragmentCategoryDetailBinding
import model.WindowSizeClass
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.*
import com.fenbevik.obvito.ui.input.InputFragment
import com.fenbevik.obvito.ui.main.MainActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class CategoryDetailFragment : BaseFragment2(), CategoryAdapter.OnItemClickListener, OnChartValueSelectedListener {
    private var type: Int = 0
    private var categoryId: Int = 0
    private var startDate: Date? = null
    private var category: Category? = null
    private var adapter: CategoryAdapter? = null
    private var barColor: Int = 0
    private var tintedColor: Int = 0
    private var barData: BarData? = null
    private lateinit var binding: FragmentCategoryDetailBinding
    private var barDataSet: BarDataSet? = null
    private var dayStartMonth: Int = 1
    /**
     * Maps each period's start millis to its end millis; insertion order is bar order, so bar i is
     * the i-th entry.
     */
    private val dailyDatas = LinkedHashMap<Long, Long>()
    private val entries = ArrayList<BarEntry>()
    /**
     * One colour per bar, kept in step with entries; only the highlighted bar uses barColor.
     */
    private var barColors = ArrayList<Int>()
    /**
     * Index of the bar drawn in barColor; -1 means none, which getOrNull turns into a no-op.
     */
    private var prevHighlightIndex = -1
    private var loadJob: Job? = null

    /**
     * Runs one of three queries chosen by i: 0 returns every row of the period, 1 returns one row
     * whose amount is the period's sum, and any other value returns the earliest and latest input
     * dates for this type and category across all time. Both range bounds are inclusive because of
     * BETWEEN. Any exception is printed and whatever rows were read so far are returned, so
     * callers see failure as a short or empty list.
     */
    private fun queryRecords(startDate: Long, endDate: Long, i: Int): ArrayList<Transaction> {
        val dailyDatas = ArrayList<Transaction>()

        val dailyDb = context?.let { DatabaseHelper(it) }
        var cursor: Cursor? = null
        try {
            var selectionArgs = arrayOf(type.toString(), startDate.toString(), endDate.toString(), categoryId.toString())
            val sql = when (i) {
                0 -> {
                    "SELECT d.*, c.name, c.color FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id  WHERE d.type = ? and d.input_date between ? and ? and d.category_id = ? ORDER BY input_date DESC"
                }
                1 -> {
                    "SELECT SUM(amount) FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id  WHERE d.type = ? and d.input_date between ? and ? and d.category_id = ?"
                }
                else -> {
                    // The min/max query has no date range, so only type and category id are bound.
                    selectionArgs = arrayOf(type.toString(), categoryId.toString())
                    "SELECT MIN(CAST( input_date as Long)), MAX(CAST(input_date as Long)) FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id  WHERE d.type = ? and d.category_id = ?"
                }
            }
            cursor = dailyDb?.rawQuery(sql, selectionArgs)

            while (cursor != null && cursor.moveToNext()) {
                val transaction = Transaction()
                when (i) {
                    0 -> { //when query all records
                        transaction.id = cursor.getLong(0)
                        transaction.inputDate = cursor.getLong(1)
                        transaction.amount = cursor.getLong(2)
                        transaction.memo = cursor.getString(3)
                        transaction.categoryId = cursor.getInt(4)
                        transaction.type = cursor.getInt(5)
                        transaction.fixedCostSettingId = cursor.getLong(6)
                        transaction.createdAt = cursor.getLong(7)
                        transaction.updatedAt = cursor.getLong(8)
                        // Each row carries the fragment's loaded category, which onValueSelected
                        // later reads for the title.
                        transaction.fixedCost = category
                    }
                    1 -> { // when query by accumulation
                        transaction.amount = cursor.getLong(0)
                    }
                    else -> { // min max date
                        transaction.createdAt = cursor.getLong(0)
                        transaction.updatedAt = cursor.getLong(1)
                    }
                }
                dailyDatas.add(transaction)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return dailyDatas
    }

    /**
     * Wider windows get more x-axis labels: 6 by default, 8 for medium and 10 for expanded.
     */
    private fun getLabelCount(): Int {
        return when (context?.getWindowSizeClass()) {
            WindowSizeClass.MEDIUM -> 8
            WindowSizeClass.EXPANDED -> 10
            else -> 6
        }
    }

    /**
     * Walks from startDate one month at a time, adding each period's bounds to dailyDatas, and
     * stops at the first period whose start lies after the start of endDate's period. So a start
     * in January and an end in March yield the January, February and March periods, in that order.
     */
    private fun initData(startDate: Calendar, endDate: Calendar) {
        val context = context ?: return
        val endPeriod = context.getPeriodBounds(calendar = endDate).values.firstOrNull() ?: 0L
        // The walk advances a clone, so the caller's calendar is left unchanged.
        val start = startDate.clone() as? Calendar
        dailyDatas.clear()
        while (true) {
            val totals = context.getPeriodBounds(calendar = start)
            if ((totals.values.firstOrNull() ?: 0L) > endPeriod) {
                return
            }

            val d = context.getPeriodBounds(calendar = start)
            start?.add(Calendar.MONTH, 1)
            dailyDatas.putAll(d)
        }
    }

    private fun initViews() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
        }
        adapter = CategoryAdapter(requireContext(), this).apply {
            setType(type)
        }
        binding.recyclerView.adapter = adapter
    }

    /**
     * Builds dailyDatas from the stored date range, then schedules chart setup. If no range row
     * comes back, the progress bar stays up and the method returns before initChart is scheduled.
     */
    private fun initDailyData() {
        val context = context
        if (context != null) {
            // The bounds are wide enough to pass any stored date, but mode 2 ignores them anyway.
            val recordHistoryList = queryRecords(0, 99999999999999, 2)
            setBusy(recordHistoryList.isEmpty())

            if (recordHistoryList.isEmpty())
                return

            dayStartMonth = AppUtils.helper.getSetting(activity, "day_start_month") as? Int ?: 1

            val startDate = Calendar.getInstance().apply {
                // A zero earliest date falls back to the fragment's startDate. If the day of month
                // is before the period start day from getClampedDayOfMonth, the date belongs to
                // the previous month's period, so the calendar steps back one month.
                timeInMillis = recordHistoryList.firstOrNull()?.createdAt?.takeIf { it != 0L } ?: (this@CategoryDetailFragment.startDate?.time ?: 0L)
                val k = get(Calendar.DAY_OF_MONTH)
                add(Calendar.MONTH, if (k >= context.getClampedDayOfMonth(this)) 0 else -1)
            }.apply {
                adjustCalendar(this@apply, false)
            }
            val endDate = Calendar.getInstance().apply {
                // The end works the same way in the other direction: a day on or after the period
                // start day belongs to the period that ends next month.
                timeInMillis = recordHistoryList.firstOrNull()?.updatedAt?.takeIf { it != 0L } ?: (this@CategoryDetailFragment.startDate?.time ?: 0L)
                val k = get(Calendar.DAY_OF_MONTH)
                add(Calendar.MONTH, if (k >= context.getClampedDayOfMonth(this)) 1 else 0)
            }.apply {
                adjustCalendar(this@apply, true)
            }

            // The expression reduces to the month count from start to end. For example, March to
            // June of one year gives 0*12 - (2 - 5) = 3. Since 3 ≤ 10, the start moves back ten
            // more months so a short history still fills the chart.
            if (Math.abs((endDate[Calendar.YEAR] - startDate[Calendar.YEAR]) * 12 - (startDate[Calendar.MONTH] - endDate[Calendar.MONTH])) <= 10)
                startDate.add(Calendar.MONTH, -10)

            initData(startDate, endDate)
        }
        activity?.runOnUiThread { initChart() }
    }

    /**
     * Snaps the calendar to a day boundary and applies the holiday adjustment. An end bound is
     * then pulled back one day so it closes the day before the next period starts.
     */
    private fun adjustCalendar(calendar: Calendar, isEnd: Boolean) {
        val context = context ?: return
        calendar.resetToDayBoundary(isEnd)
        calendar.adjustForHolidays(context)
        if (isEnd) calendar.add(Calendar.DATE, -1)
    }

    /**
     * Queries one sum per period in dailyDatas order and builds the bar entries and their colours.
     * targetDateIndex stays 0 unless a period start equals startDate exactly.
     */
    private fun initBarData() {
        var targetDateIndex = 0
        val values = ArrayList<Long>()
        entries.clear()
        for ((i, dailyData) in dailyDatas.entries.withIndex()) {
            val records = queryRecords(dailyData.key, dailyData.value, 1)
            if (startDate?.time == dailyData.key) targetDateIndex = i
            val k = records.firstOrNull()?.amount ?: 0L
            // The exact long sums are kept beside the float entries, so value labels show the
            // stored amount rather than a rounded float.
            values.add(k)
            entries.add(BarEntry(i.toFloat(), k.toFloat()))
        }

        barColor = Color.parseColor(category?.color ?: "#FD8104")
        // Unselected bars use the category colour blended 40% toward white, and the selected bar
        // uses the full colour.
        tintedColor = ColorUtils.blendARGB(barColor, Color.WHITE, 0.4f)
        barDataSet = BarDataSet(entries, "").apply {
            barColors = ArrayList(List(entries.size) { tintedColor })
            setColors(barColors)
            highLightColor = barColor
            valueFormatter = AxisValueFormatter({ _, index ->
                if (index != null) formatAmount(values[index.toInt()]) else ""
            })
        }

        barData = BarData(barDataSet).apply {
            setValueTextColor(tintedColor)
            barWidth = 0.6f
            context?.let { setValueTextSize(it.resources.getDimension(R.dimen.custom_text_size_small)) }
        }

        // Posting to the chart view lets it apply the data after layout. The highlight it triggers
        // drives the first list load.
        activity?.runOnUiThread { binding.barChart.post { initCurrentValue(binding.barChart, targetDateIndex) } }
    }

    private fun formatAmount(amount: Any) = "${context?.formatCurrency(amount.toString().toDouble())}${context?.getCurrencySymbol()}"

    /**
     * Scrolls so the target bar sits near the left edge, 0.4 of a bar before its centre. Passing
     * true to highlightValue calls onValueSelected, which loads that period's records.
     */
    private fun initCurrentValue(barChart: BarChart, dateIndex: Int) {
        barChart.clear()
        barChart.data = barData
        barChart.moveViewToX(dateIndex - 0.4f)
        barChart.highlightValue(Highlight(dateIndex.toFloat(), 0f, 0), true)
        barChart.invalidate()
    }

    private fun initChart() {
        val context = context ?: return

        val xValueFormatter = AxisValueFormatter({ xValue, _ ->
            // works on a copy so the map may change while labels are drawn
            @Suppress("UNCHECKED_CAST")
            val dailyData = (dailyDatas.clone() as? LinkedHashMap<Long, Long>)?.entries?.elementAtOrNull(xValue.toInt()) ?: return@AxisValueFormatter ""
            val calendar = Calendar.getInstance().apply { timeInMillis = context.pickByStartOfMonth(dailyData.key, dailyData.value) }
            AppUtils.helper.formatDateFromMillis(
                context,
                calendar.timeInMillis,
                context.getString(if (calendar[Calendar.MONTH] == 0) R.string.format_year_month else R.string.format_month_day)
            )
        })
        val formatter = AxisValueFormatter({ yValue, _ -> formatAmount(yValue) })

        val fontColor = getColor(R.attr.nav_font)
        val contrastBackground = getColor(R.attr.contrast_background)

        binding.barChart.axisLeft.apply {
            setDrawLabels(true)
            valueFormatter = formatter
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            axisMinimum = 0f
            setLabelCount(6, false)
            setDrawAxisLine(false)
            textColor = fontColor
            textSize = resources.getDimension(R.dimen.custom_text_size_small)
        }

        binding.barChart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            setDrawLabels(true)
            // One unit per period, matching the x positions 0..size-1 set in initBarData.
            axisMaximum = dailyDatas.size.toFloat()
            valueFormatter = xValueFormatter
            setLabelCount(getLabelCount())
            textColor = fontColor
            textSize = resources.getDimension(R.dimen.custom_text_size_small)
        }

        binding.barChart.apply {
            setOnChartValueSelectedListener(this@CategoryDetailFragment)
            setDrawBarShadow(false)
            description.isEnabled = false
            legend.isEnabled = false

            setPinchZoom(false)
            setScaleEnabled(false)
            setDrawGridBackground(false)
            setNoDataTextColor(fontColor)
            // The visible range is capped at the whole axis range.
            xAxis?.let { setVisibleXRangeMaximum(it.getAxisRange().toFloat()) }
            setBackgroundColor(contrastBackground)

            axisRight.isEnabled = false
            setExtraBottomOffset(resources.getDimension(R.dimen.custom_text_size_small) / 2)
        }
    }

    private fun setBusy(busy: Boolean) {
        activity?.runOnUiThread {
            binding.progressBar.post {
                if (busy) {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.barChart.visibility = View.INVISIBLE
                } else {
                    binding.progressBar.visibility = View.GONE
                    binding.barChart.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Resolves a theme attribute to its colour value. If the attribute is missing or there is no
     * context, TypedValue.data stays 0.
     */
    fun getColor(res: Int): Int {
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(res, typedValue, true)
        return typedValue.data
    }

    /**
     * Opens the input screen with the tapped transaction so it can be edited.
     */
    override fun onItemClick(view: View, transaction: Transaction) {
        (context as MainActivity).replaceFragment(InputFragment.newInstance(transaction.type, transaction, 1), true)
    }

    /**
     * Maps the selected bar back to its period by x position and loads that period's rows. An
     * empty period leaves the colours, title and list unchanged. Otherwise it recolours the bars,
     * sums the amounts for the title and shows the rows in the adapter.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        if (e == null) return
        val dailyData = dailyDatas.entries.elementAt(e.x.toInt())
        activity?.runOnUiThread {
            val records = queryRecords(dailyData.key, dailyData.value, 0)
            if (records.isEmpty()) return@runOnUiThread
            // Restores the previously selected bar to the tint before marking the new one.
            barColors.getOrNull(prevHighlightIndex)?.let { barColors[prevHighlightIndex] = tintedColor }
            prevHighlightIndex = entries.indexOf(e)
            barColors.getOrNull(prevHighlightIndex)?.let { barColors[prevHighlightIndex] = barColor }
            barDataSet?.setColors(barColors)
            // Value labels take the same per-bar colours, so only the selected bar's label shows
            // the full colour.
            barDataSet?.setValueTextColors(barColors)
            barData?.notifyDataChanged()

            val total = records.fold(0L) { acc, it -> acc + it.amount }
            val categoryName = records.firstOrNull()?.fixedCost?.getLocalizedName(context) ?: getString(R.string.no_category)

            // Recording the selected period start lets a reload, or the fragment created in
            // refreshOnShow, reselect this bar.
            startDate?.time = dailyData.key

            val formattedDate = AppUtils.helper.formatDateFromMillis(
                requireActivity(),
                requireActivity().pickByStartOfMonth(dailyData.key, dailyData.value),
                requireActivity().getString(R.string.format_month_day)
            )
            binding.toolbar.title = "$categoryName ($formattedDate) ${formatAmount(total)}"
            adapter?.setItems(records)
        }
    }

    override fun onNothingSelected() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            type = it.getInt(ARG_TYPE, 0)
            categoryId = it.getInt(ARG_CATEGORY_ID, 0)
            val startDate = arguments?.getLong(ARG_START_DATE, 0) ?: 0
            // startDate is taken from the arguments only once, so a selection made later is not
            // overwritten by the original argument.
            if (this.startDate == null) this.startDate = Date().apply { time = startDate }
        }
        setHasOptionsMenu(true)

        (activity as AppCompatActivity).setSupportActionBar(binding.toolbar)

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as? MainActivity)?.setNavigationVisible(false)
        initViews()
        binding.barChart.setNoDataText("")
        context?.getAccentColor()?.let { binding.toolbar.navigationIcon?.setColorFilter(it, PorterDuff.Mode.SRC_IN) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears any items left by the activity, so this screen shows only the up button.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCategoryDetailBinding.inflate(inflater, container, false)
        binding.toolbar.title = ""
        return binding.root
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The up button asks the main activity to refresh instead of handling navigation here.
            android.R.id.home -> (activity as MainActivity).refreshFragment()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        binding.loadingView.visibility = View.VISIBLE
        // A load still running is not started again; it shows its result when it ends. Otherwise
        // the chart lets go of the lists before the new load clears and refills them.
        if (loadJob?.isActive == true) return
        // Clearing first drops the chart's hold on the data sets that the new load is about to
        // rebuild.
        binding.barChart.clear()
        val context = requireContext()
        // The steps must run in this order: initBarData reads the category colour and the
        // dailyDatas filled by initDailyData.
        loadJob = GlobalScope.launch {
            category = AppUtils.helper.getCategory(context, categoryId)
            initDailyData()
            initBarData()
            activity?.runOnUiThread { binding.loadingView.visibility = View.GONE }

        }
    }

    override fun onStop() {
        super.onStop()
        // The x-axis formatter reads dailyDatas and the context, and it is removed here once the
        // screen is stopped.
        binding.barChart.xAxis.valueFormatter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeInsets()
    }

    /**
     * Rebuilds the screen as a new instance carrying the current selection in startDate.
     */
    override fun refreshOnShow() {
        super.refreshOnShow()
        (activity as? MainActivity)?.run {
            refreshFragment()
            replaceFragment(newInstance(type, categoryId, startDate?.time ?: 0))
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_START_DATE = "start_date"
        val orderedDaysList = arrayListOf(7, 1)

        /**
         * A start date of 0 matches no period start in initBarData unless a period starts at 0, so
         * the first bar is selected.
         */
        fun newInstance(type: Int, categoryId: Int, startDate: Long) = CategoryDetailFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
                putInt(ARG_CATEGORY_ID, categoryId)
                putLong(ARG_START_DATE, startDate)
            }
        }
    }
}
