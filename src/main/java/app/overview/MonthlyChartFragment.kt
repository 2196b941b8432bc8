/*
 * Shows one year of transactions as twelve-or-so monthly bars plus a matching list, with tabs that
 * switch between expenses, income and the net of both. onViewCreated drives setup in order:
 * setupToolbar picks the year and reads the month-start settings and colours, setupChart styles
 * the static chart, updateMonthRange fills monthTotals with each month's start and end bounds, and
 * loadChartData queries every month and rebuilds the chart, totals and adapter. The shared
 * calendar holds the selected year; the picker, arrow icons and tabs change it or the filter and
 * call loadChartData again. xLabels and hasData are filled in bar order, so an adapter position
 * maps back to its month.
 */
package app.overview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.category.detail.CategoryDetailFragment
import app.dialog.ListDialogFragment
import app.dialogs.AppUtils
import app.dialogs.AxisValueFormatter
import app.obvito.db.DatabaseHelper
import app.obvito.db.Transaction
import app.model.StartOfMonthOption
import model.WindowSizeClass
import preferences.PreferenceStore
import app.ui.base.BaseFragment2
import app.ui.binding.BarChartBinding
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.*
import com.fenbevik.obvito.ui.main.MainActivity
import java.util.Calendar
import java.util.Date

class MonthlyChartFragment : app.ui.base.BaseFragment2() {

    private lateinit var binding: BarChartBinding
    private var adapter: SummaryAdapter? = null

    /**
     * mode 0 shows the options menu and queries every category; mode 1 restricts queries to
     * categoryId, hides the period and filter rows and makes list rows open a detail view.
     */
    private var mode = 0
    /**
     * Filter passed to loadTransactions: 0 keeps type-0 rows (expense), 1 keeps type-1 rows
     * (income), -1 keeps both and nets them.
     */
    private var type = 0
    private var categoryId = 0
    /**
     * Zero means no year was supplied, which makes setupToolbar pick one from the stored fiscal
     * years.
     */
    private var year = 0

    /**
     * Keys are month start millis and values are month end millis from getPeriodBounds, not sums;
     * mutableMapOf keeps insertion order, which loadChartData relies on to number bars 0, 1, 2 and
     * so on.
     */
    private val monthTotals = mutableMapOf<Long, Long>()
    /**
     * One timestamp per bar, read both by the x-axis formatter and by the list click handler to
     * rebuild the tapped month.
     */
    private val xLabels = arrayListOf<Long>()
    /**
     * Parallel to xLabels; true where that month's query returned at least one row, gating list
     * clicks.
     */
    private val hasData = arrayListOf<Boolean>()

    /**
     * Fiscal years returned by getFiscalYears; it feeds the year picker and decides whether the
     * menu action is enabled.
     */
    private var transactions = arrayListOf<Int>()

    private var expenseColor = 0
    private var incomeColor = 0
    /**
     * Zero-based Calendar month for the first bar label; replaced in setupToolbar from the
     * month-start setting.
     */
    private var monthOffset = 1
    private var monthStartOption = StartOfMonthOption.DEFAULT.value

    /**
     * Only its year is changed by the picker and arrows; the month and day stay at today's start.
     */
    private var calendar: Calendar = AppUtils.helper.getStartOfToday()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Missing arguments leave every value at 0, so mode 0 with auto-selected year and filter
        // 0.
        arguments?.let { bundle ->
            mode = bundle.getInt("mode", 0)
            type = bundle.getInt("type", 0)
            categoryId = bundle.getInt("category_id", 0)
            year = bundle.getInt("year", 0)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The action is disabled when there are no fiscal years; loadChartData calls
        // invalidateOptionsMenu after refreshing the list so this runs again.
        menu.findItem(R.id.action)?.let { item ->
            context?.let { ctx ->
                item.setMenuItemEnabled(transactions.isNotEmpty(), ctx)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first avoids items the host activity may have added; in mode 1 the menu stays
        // empty.
        menu.clear()

        if (mode == 0) {
            inflater.inflate(R.menu.chart_menu, menu)
            val menuItem = menu.findItem(R.id.action)
            // The action icon and the toolbar navigation icon share one accent tint.
            context?.let { ctx ->
                val filterColor =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ctx.getAccentColor(), BlendModeCompat.SRC_IN)
                menuItem.icon?.setColorFilter(filterColor)
                binding.toolbar.navigationIcon?.colorFilter = filterColor
            }

            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> (activity as MainActivity).refreshFragment()
            R.id.action -> showYearPicker()
        }
        // super still runs for every item, so its return value is what the framework receives.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BarChartBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupToolbar must come first because it sets year, monthOffset, monthStartOption,
        // colours and the adapter that the later calls read; setupClickListeners comes last
        // because it attaches to that adapter.
        setupToolbar()
        setupChart()
        updateMonthRange()
        loadChartData(type, calendar.time, false)
        setupClickListeners()
    }

    private fun setupToolbar() = with(binding) {
        setupBase()
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        (activity as? MainActivity)?.setNavigationVisible(false)

        // When no year is given, the newest fiscal year not later than the current year is used;
        // if every stored year is later, or none exist, the current year is used.
        if (year == 0) {
            transactions = loadTransactions(0L, 99999999999999L, type).getFiscalYears(requireContext())
            val currentYear = AppUtils.helper.getStartOfToday()[Calendar.YEAR]
            year = transactions.lastOrNull { it <= currentYear } ?: currentYear
        }

        val theme = AppUtils.helper.getSetting(context, "theme_setting") as Int

        if (theme == 15) {
            dayTab.setBackgroundResource(R.drawable.day_tab_background)
            weekTab.setBackgroundResource(R.drawable.week_tab_background)
            monthTab.setBackgroundResource(R.drawable.month_tab_background)
        }

        context?.let { ctx ->
            val layoutManager = LinearLayoutManager(ctx)
            // The divider colour comes from the theme's divider attribute rather than the default
            // list divider.
            val decoration = DividerItemDecoration(ctx, layoutManager.orientation).apply {
                setDrawable(ColorDrawable(ctx.getThemeColor(R.attr.divider)))
            }
            adapter = SummaryAdapter(ctx)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.addItemDecoration(decoration)

            // From here on calendar points at the chosen year, which updateMonthRange and
            // loadChartData read.
            calendar.set(Calendar.YEAR, year)

            // Everything but digits and dots is stripped from the setting's display name and one
            // is subtracted, so a setting showing 4 gives 3, the zero-based April.
            monthOffset = AppUtils.helper.getSettingDisplayName(ctx, "month_start_year").replace("[^\\d.]".toRegex(), "").toInt() - 1
            monthStartOption = PreferenceStore.getInstance(ctx).getInt("OPTION_START_OF_MONTH", StartOfMonthOption.DEFAULT.value)
            expenseColor = ctx.getThemeColor(R.attr.expenseColor)
            incomeColor = ctx.getThemeColor(R.attr.incomeColor)

            // Sized again in onLayoutChanged when the window changes.
            binding.periodGroup.layoutParams.width = ctx.getDialogWidth()
        }
    }

    /**
     * The chart is display-only: touch, zoom and scaling are all off, and bar colours come per
     * entry from loadChartData.
     */
    private fun setupChart() = with(binding.barChart) {
        val axisColor = resolveThemeColor(R.attr.textColor)
        description.isEnabled = false
        axisRight.isEnabled = false
        axisLeft.isEnabled = true
        setDrawBarShadow(false)
        isEnabled = true
        setTouchEnabled(false)
        setPinchZoom(false)
        setDoubleTapToZoomEnabled(false)
        setScaleEnabled(false)
        legend.isEnabled = false
        setFitBars(true)

        updateChartOffsets()  // Dynamic offsets based on screen size

        axisLeft.apply {
            valueFormatter = AxisValueFormatter { value, _ -> formatAmountWithCurrency(value) }
            textColor = axisColor
            setDrawGridLines(false)
        }

        // With the axis spanning -1 to 12, axisRange is 13, which loadChartData uses as its cap on
        // bars; bars at 0 to 11 get half a slot of padding on each side.
        xAxis.apply {
            setDrawLabels(true)
            setLabelCount(12, false)
            position = XAxis.XAxisPosition.BOTTOM
            axisMinimum = -1f
            axisMaximum = 12f
            granularity = 1f
            textColor = axisColor
            setDrawGridLines(false)
            setDrawAxisLine(false)
        }

        // Positions outside xLabels, such as -1 and 12, get an empty label, so only real bars are
        // labelled.
        this@MonthlyChartFragment.context?.let { ctx ->
            xAxis.valueFormatter = AxisValueFormatter { value, _ ->
                val index = value.toInt()
                if (index in xLabels.indices) {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = xLabels[index]
                    val pattern = ctx.getString(R.string.axisDateFormat)
                    AppUtils.helper.formatDateFromMillis(this@MonthlyChartFragment.context, cal.timeInMillis, pattern)
                } else {
                    ""
                }
            }
        }
    }

    /**
     * Compact windows get small axis text and no extra bottom space; larger windows use the
     * chartOffset dimension for text and half of it as bottom padding.
     */
    private fun updateChartOffsets() {
        val windowSizeClass = context?.let { it.getWindowSizeClass() }

        if (windowSizeClass == WindowSizeClass.COMPACT) {
            setChartOffset(10f, 0f)
        } else {
            setChartOffset(resources.getDimension(R.dimen.chartOffset), resources.getDimension(R.dimen.chartOffset) / 2)
        }
    }

    /**
     * offset1 is applied as the axis text size and offset2 as extra space below the chart.
     */
    private fun setChartOffset(offset1: Float, offset2: Float) {
        binding.barChart.apply {
            axisLeft.textSize = offset1
            xAxis.textSize = offset1
            setExtraBottomOffset(offset2)
        }
    }

    override fun onLayoutChanged() {
        super.onLayoutChanged()
        context?.let { ctx ->
            binding.periodGroup.layoutParams.width = ctx.getDialogWidth()
        }
        updateChartOffsets()
    }

    /**
     * Builds the month list for the period containing calendar: the period's first day is snapped
     * to its month start, the day after the last day is snapped to the following month start, and
     * each month in between is added. A period ending on a month's last day thus ends the loop
     * after that month, so a twelve-month period gives twelve entries.
     */
    private fun updateMonthRange() {
        monthTotals.clear()
        context?.let { ctx ->
            val fromCal = calendar.clone() as Calendar
            val res = ctx.getPeriodBounds(null, fromCal, 1)
            // An empty bounds map falls back to 0, the epoch.
            fromCal.timeInMillis = res.keys.firstOrNull() ?: 0

            fromCal.resetToMonthStart()
            val currEndDate = Calendar.getInstance()

            currEndDate.timeInMillis = res.values.firstOrNull() ?: 0
            // The end bound is the range's last day, so the month after it starts the day after.
            currEndDate.add(Calendar.DAY_OF_MONTH, 1)
            currEndDate.resetToMonthStart()

            // OPTION_2 shifts both ends one month later, so the months listed are each one month
            // after the default option's.
            if (monthStartOption == StartOfMonthOption.OPTION_2.value) {
                fromCal.add(Calendar.MONTH, 1)
                currEndDate.add(Calendar.MONTH, 1)
            }

            // Each pass adds the bounds of the month that fromCal starts, then advances one month;
            // a repeated start key would overwrite rather than add a bar.
            while (fromCal.timeInMillis < currEndDate.timeInMillis) {
                val result = ctx.getPeriodBounds(null, fromCal)
                fromCal.add(Calendar.MONTH, 1)
                monthTotals.putAll(result)
            }
        }
    }

    private fun loadChartData(filterType: Int, date: Date, refresh: Boolean) {
        // Refreshing reloads the fiscal years for the new filter, since which years have data can
        // change with it.
        if (refresh) {
            transactions = loadTransactions(0L, 99999999999999L, filterType).getFiscalYears(requireContext())
            activity?.invalidateOptionsMenu()
        }

        context?.let { ctx ->
            type = filterType
            xLabels.clear()
            val startCal = Calendar.getInstance()
            startCal.time = date
            binding.titleText.text = getString(R.string.yearFormat, startCal[Calendar.YEAR])

            val periodLabel = ctx.formatPeriodRange(null, startCal.clone() as Calendar, 1)
            binding.subtitleText.text = "($periodLabel)"

            val rangeMap = ctx.getPeriodBounds(null, startCal.clone() as Calendar, 1)
            startCal.timeInMillis = rangeMap.keys.firstOrNull() ?: 0
            // updateMonthRange reads the calendar field, not date; every caller passes
            // calendar.time, so both describe the same year.
            updateMonthRange()

            var total = 0L
            val barColors = mutableListOf<Int>()
            val entries = arrayListOf<BarEntry>()
            val items = arrayListOf<Transaction>()
            val labelMap = mutableListOf<Long>()

            // Starts at the configured first month in the selected year and moves one month per
            // bar, giving labels in the default month-start case.
            val monthCalendar = calendar.clone() as Calendar
            monthCalendar.set(Calendar.MONTH, monthOffset)
            hasData.clear()
            monthTotals.entries.forEachIndexed { index, entry ->
                if (index.toFloat() < binding.barChart.xAxis.axisRange) {
                    val monthTxns = loadTransactions(entry.key, entry.value, filterType)
                    hasData.add(monthTxns.isNotEmpty())

                    // Per-row contributions depend on the filter; for filter -1 a month with 500
                    // of income and 300 of expense sums to 200, while filters 0 and 1 sum only the
                    // matching type, which the query already restricts.
                    val monthTotal = monthTxns.sumOf { txn ->
                        val expense = if (txn.type == 0) txn.amount else 0L
                        val income = if (txn.type == 1) txn.amount else 0L
                        when (filterType) {
                            0 -> expense
                            1 -> income
                            else -> income - expense
                        }
                    }

                    items.add(Transaction().apply {
                        // Under OPTION_2 the month name and label come from the month's end bound;
                        // otherwise from monthCalendar.
                        if (monthStartOption == StartOfMonthOption.OPTION_2.value) {
                            memo = AppUtils.helper.formatDateFromMillis(ctx, entry.value, "MMMM")
                            xLabels.add(entry.value)
                        } else {
                            memo = AppUtils.helper.formatDateWithLanguage(ctx, monthCalendar.time, "MMMM")
                            xLabels.add(monthCalendar.timeInMillis)
                        }
                        amount = monthTotal
                    })

                    entries.add(BarEntry(index.toFloat(), monthTotal.toFloat()))

                    // Colour follows the sign alone: zero or positive totals use incomeColor,
                    // negative ones expenseColor.
                    if (monthTotal >= 0L) {
                        barColors.add(incomeColor)
                    } else {
                        barColors.add(expenseColor)
                    }

                    total += monthTotal
                    labelMap.add(monthTotal)
                    monthCalendar.add(Calendar.MONTH, 1)
                }
            }

            // The bar index comes from the formatter's second argument
            val formatter = AxisValueFormatter { _, entryX ->
                if (entryX != null) {
                    val index = entryX.toInt()
                    if (index in labelMap.indices) formatAmountWithCurrency(labelMap[index]) else ""
                } else {
                    ""
                }
            }

            // A plus sign is shown only for a positive net total; expense and income views show no
            // sign.
            val prefix = if (total > 0L && filterType == -1) "+" else ""
            binding.totalText.text = prefix + ctx.formatCurrency(total.toDouble()) + ctx.getCurrencySymbol()
            binding.totalText.setTextColor(if (total < 0L) expenseColor else incomeColor)

            var color: String? = null

            // In category mode the title combines category name and year, filter controls are
            // hidden, and the category colour later overrides the per-bar colours.
            if (mode == 1) {
                val category = AppUtils.helper.getCategory(requireContext(), categoryId)
                binding.toolbar.title = "${category?.getLocalizedName(ctx)}(${getString(R.string.yearFormat, year)})"
                val c = ctx.getAccentColor()
                binding.toolbar.navigationIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(c, BlendModeCompat.SRC_IN)
                binding.periodGroup.visibility = View.GONE
                binding.filterRow.visibility = View.GONE
                color = category?.color
            }

            // With no months in range, the chart is hidden and amountText is shown in its place.
            if (entries.isEmpty()) {
                binding.amountText.visibility = View.VISIBLE
                binding.barChart.visibility = View.GONE
            } else {
                binding.amountText.visibility = View.GONE
                binding.barChart.visibility = View.VISIBLE
            }

            val dataSet = BarDataSet(entries, "label").apply {
                setColors(barColors)
                // setColor replaces the per-bar list with one colour, so in mode 1 every bar takes
                // the category colour.
                color?.let { setColor(Color.parseColor(it)) }
            }

            val barGroup = BarData(arrayListOf(dataSet)).apply {
                setValueFormatter(formatter)
                setBarWidth(0.6f)
                setDrawValues(false)
            }

            binding.barChart.apply {
                // Clearing before setData drops the previous year's or filter's bars before the
                // new data is drawn.
                clear()
                setData(barGroup)
                invalidate()
            }

            // List rows are in the same order as bars, xLabels and hasData.
            adapter?.setItems(items)
        }
    }

    /**
     * Runs one of three queries with inclusive date bounds: mode 0 with filter -1 returns all
     * types newest first, mode 0 otherwise one type oldest first, and mode 1 one type in
     * categoryId. Rows are read by position 0 to 8, so they rely on daily_datas column order; the
     * joined name and colour columns are not read. On any exception the rows read so far are
     * returned.
     */
    private fun loadTransactions(start: Long, end: Long, filter: Int): ArrayList<Transaction> {
        val result = arrayListOf<Transaction>()
        try {
            val db = DatabaseHelper(requireContext())
            val (sql, args) = if (mode == 0) {
                if (filter == -1) {
                    "SELECT d.*, c.name, c.color FROM daily_datas d " +
                            "LEFT JOIN categories c ON c.id = d.category_id  " +
                            "WHERE input_date between ? and ? ORDER BY input_date DESC" to arrayOf(start.toString(), end.toString())
                } else {
                    "SELECT d.*, c.name, c.color FROM daily_datas d " +
                            "LEFT JOIN categories c ON c.id = d.category_id  " +
                            "WHERE d.type = ? and d.input_date between ? and ? " +
                            "ORDER BY input_date ASC" to arrayOf(filter.toString(), start.toString(), end.toString())
                }
            } else {
                "SELECT d.*, c.name, c.color FROM daily_datas d " +
                        "LEFT JOIN categories c ON c.id = d.category_id  " +
                        "WHERE d.type = ? and d.input_date between ? and ? and d.category_id = ? " +
                        "ORDER BY input_date ASC" to arrayOf(filter.toString(), start.toString(), end.toString(), categoryId.toString())
            }

            // use closes the cursor even if reading a row throws.
            db.rawQuery(sql, args)?.use { cursor ->
                while (cursor.moveToNext()) {
                    result.add(
                        Transaction(
                            id = cursor.getLong(0),
                            inputDate = cursor.getLong(1),
                            amount = cursor.getLong(2),
                            memo = cursor.getString(3),
                            categoryId = cursor.getInt(4),
                            type = cursor.getInt(5),
                            fixedCostSettingId = cursor.getLong(6),
                            createdAt = cursor.getLong(7),
                            updatedAt = cursor.getLong(8)
                        )
                    )
                }
            }
        } catch (e: Exception) {
        }
        return result
    }

    private fun setupClickListeners() = with(binding) {
        // Tabs map to filters: dayTab to 0, weekTab to 1, monthTab to -1.
        dayTab.setOnClickListener { onExpenseClick(it) }
        weekTab.setOnClickListener { onIncomeClick(it) }
        monthTab.setOnClickListener { onAllClick(it) }
        footerRow.setOnClickListener { onYearPickerClick(it) }
        nextIcon.setOnClickListener { onPreviousYearClick(it) }
        prevIcon.setOnClickListener { onNextYearClick(it) }

        // Only category mode opens a detail view, and only for months with rows; the day is
        // replaced with getClampedDayOfMonth's value before the timestamp is passed on.
        adapter?.setOnItemClickListener { position, _ ->
            if (hasData.getOrNull(position) == true && mode == 1) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = xLabels[position]
                cal.set(Calendar.DAY_OF_MONTH, requireContext().getClampedDayOfMonth(cal))

                val fragment = CategoryDetailFragment.newInstance(type, categoryId, cal.timeInMillis)
                (activity as MainActivity).replaceFragment(fragment, true)
            }
        }
    }

    /**
     * The fiscal-year list is refreshed only in mode 0, where the menu and picker use it.
     */
    private fun onAllClick(view: View) {
        loadChartData(-1, calendar.time, mode == 0)
    }

    private fun onIncomeClick(view: View) {
        loadChartData(1, calendar.time, mode == 0)
    }

    private fun onExpenseClick(view: View) {
        loadChartData(0, calendar.time, mode == 0)
    }

    private fun onYearPickerClick(view: View) {
        showYearPicker()
    }

    /**
     * Does nothing when there are no fiscal years; a choice replaces the calendar's year and
     * reloads with the current filter.
     */
    private fun showYearPicker() {
        if (transactions.isNotEmpty()) {
            val dialog = ListDialogFragment.newInstanceWithList("", 7, transactions.toIntArray())
            dialog.setSelectionListener(object :
                ListDialogFragment.OnItemSelectedListener {
                override fun onItemSelected(item: ListDialogFragment.Item) {
                    calendar.set(Calendar.YEAR, item.value)
                    loadChartData(type, calendar.time, false)
                }
            })

            dialog.show(childFragmentManager, "dialog")
        }
    }

    /**
     * Moves the calendar one year and reloads with the current filter, without refreshing the
     * fiscal-year list.
     */
    private fun onPreviousYearClick(view: View) {
        calendar.add(Calendar.YEAR, -1)
        loadChartData(type, calendar.time, false)
    }

    private fun onNextYearClick(view: View) {
        calendar.add(Calendar.YEAR, 1)
        loadChartData(type, calendar.time, false)
    }

    /**
     * Goes through the value's string form, so both the axis's Float values and the Long monthly
     * totals can be passed.
     */
    private fun formatAmountWithCurrency(value: Any): String {
        val context = context
        return "${context?.let { it.formatCurrency(value.toString().toDouble()) }}${context?.let { it.getCurrencySymbol() }}"
    }

    /**
     * resolveAttribute resolves references, so data holds the final colour; if nothing resolves,
     * the default 0 of a new TypedValue is returned.
     */
    fun resolveThemeColor(attr: Int): Int {
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(attr, typedValue, true)
        return typedValue.data
    }

    companion object {
        /**
         * Leaves type, category and year at 0, so the year is chosen from stored data.
         */
        fun newInstance(mode: Int): MonthlyChartFragment {
            return MonthlyChartFragment().apply {
                arguments = Bundle().apply {
                    putInt("mode", mode)
                }
            }
        }

        /**
         * Supplies every argument; mode 1 callers use this to fix the category, filter and year.
         */
        fun newInstance(mode: Int, type: Int, categoryId: Int, year: Int): MonthlyChartFragment {
            return MonthlyChartFragment().apply {
                arguments = Bundle().apply {
                    putInt("mode", mode)
                    putInt("type", type)
                    putInt("category_id", categoryId)
                    putInt("year", year)
                }
            }
        }
    }
}
