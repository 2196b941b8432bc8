/*
 * Shows a monthly, yearly or all-time income and expense report: a pie chart and category list for
 * the selected tab, plus totals with an optional carry-over balance. Each change of period goes
 * through the same three steps. updateTitle stores the new date in currentDate, then updateSummary
 * and renderChartAndList each call updateDateRange to turn currentDate into rangeStart and
 * rangeEnd before they query. The income/expense tab state is held only in the selected flag of
 * dateLabel and totalLabel, which queryTransactions reads to choose the transaction type. Before
 * opening a detail screen, onItemClick saves the period to preferences, and onActivityCreated
 * restores it once and then clears it.
 */
package app.report

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.category.detail.CategoryDetailFragment
import app.chart.PieMarkerView
import app.dialog.ListDialogFragment
import app.dialog.MonthYearPickerFragment
import app.obvito.db.DatabaseHelper
import app.obvito.db.TimeSlot
import app.obvito.db.Transaction
import app.overview.MonthlyChartFragment
import preferences.AppPreferences
import preferences.PreferenceStore
import app.search.ui.SearchFragment
import app.ui.base.BaseFragment2
import app.ui.binding.ExpenseSummaryBinding
import app.dialogs.AppUtils
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.gson.Gson
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.adjustToMonthRange
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.getFiscalYears
import com.fenbevik.obvito.arch.extensions.getFloatResource
import com.fenbevik.obvito.arch.extensions.getMonthRange
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.adjustToPeriod
import com.fenbevik.obvito.arch.extensions.setMenuItemEnabled
import com.fenbevik.obvito.arch.extensions.setOnDelayedClickListener
import com.fenbevik.obvito.ui.main.MainActivity
import java.util.Calendar

class ReportFragment : BaseFragment2() {

    companion object {
        /**
         * Leaves the "type" argument unset, so onActivityCreated reads the default 0 and shows the
         * monthly report.
         */
        fun newInstance(): ReportFragment {
            val fragment = ReportFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Passes the report mode read by onActivityCreated: 0 steps by month, 1 steps by fiscal
         * year and offers a year picker, and 2 covers the whole stored range.
         */
        fun newInstance(type: Int): ReportFragment = ReportFragment().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }

    }

    private lateinit var binding: ExpenseSummaryBinding

    /**
     * Mirrors which tab is selected, but queries decide the type from dateLabel.isSelected rather
     * than from this flag.
     */
    private var showIncome = false
    /**
     * Default bounds span every stored input_date. updateDateRange replaces them before each
     * query, and reportType 2 keeps this full span.
     */
    private var rangeStart = 0L
    private var rangeEnd = 99999999999999L
    private var gestureDetector: GestureDetector? = null
    /**
     * Horizontal scroll seen by the gesture detector since ACTION_DOWN, positive to the left. It is
     * reset on ACTION_DOWN and after each release, so a later tap cannot reuse an old value.
     */
    private var swipeDistance = 0.0f
    /**
     * Holds -1 until onViewCreated reads the "theme_setting" value; a value of 12 selects the
     * night tab colors and backgrounds.
     */
    private var themeSetting = -1
    private var reportType: Int = 0
    /**
     * A Date that is changed in place by updateTitle and read by every range, picker and
     * navigation step, so all of them see the same current period.
     */
    private var currentDate = AppUtils.getStartOfToday().time
    /**
     * Fiscal years that have transactions of the selected type, filled only in yearly mode. It is
     * empty otherwise, which disables the year picker menu item.
     */
    private var yearItems = ArrayList<Int>()

    /**
     * Records gesture distances without consuming any event. The touch listener acts on
     * swipeDistance when the finger is lifted.
     */
    private val swipeListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            swipeDistance = velocityX
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Scroll distanceX is the previous minus the current x, so dragging left adds positive
            // values. Example: three moves of 6 px to the left give 18, which is past the 10
            // threshold used on release.
            swipeDistance += distanceX
            return false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(binding.toolbar)
        // Later steps need a context for preferences, the date range and resources, so set-up
        // stops here if the fragment is detached.
        val context = this.context ?: return

        // A missing argument or a missing key both fall back to the monthly mode.
        reportType = arguments?.getInt("type", 0) ?: 0
        (activity as? MainActivity)?.setNavigationVisible(true)

        // Listeners capture one shared Calendar, so they are wired before the first render and
        // every later date step reuses it.
        setupListeners()

        val calendar = AppUtils.getStartOfToday()
        val prefs = AppPreferences(requireContext())
        // A nonzero value is the period saved by onItemClick before opening a detail screen.
        // Returning to this fragment shows that period again instead of today.
        val savedYm = prefs.getLong("report_last_ym", 0L)
        var ms = savedYm
        if (savedYm == 0L) {
            val defaultCalendar = AppUtils.getStartOfToday()
            // With no saved period, the start of today is moved into its month range before it is
            // used as the initial date.
            defaultCalendar.adjustToMonthRange(context)
            ms = defaultCalendar.timeInMillis
        }
        calendar.timeInMillis = ms

            // initial year when no saved state
            if (reportType == 1 && savedYm == 0L) {
                loadYearItems()
                // Picks the latest year with data that is not after the calendar year. Example:
                // with years [Y-2, Y-1, Y+1] and current year Y it picks Y-1. If no year is at or
                // before Y, the current year is kept.
                val gy = yearItems.lastOrNull { it <= calendar.get(Calendar.YEAR) } ?: calendar.get(Calendar.YEAR)
                calendar.set(Calendar.YEAR, gy)
            }
        // Cleared so the saved period is restored only once; a later cold start opens on the
        // default period.
        prefs.remove("report_last_ym")

        // Applies the tab state to the labels before the first query, because queryTransactions
        // reads the selected flags.
        if (showIncome) {
                binding.dateLabel.isSelected = true
                binding.totalLabel.isSelected = false
            updateTabColors()
        } else {
                binding.dateLabel.isSelected = false
                binding.totalLabel.isSelected = true
        }

        // Must run before the two calls after it, since it writes currentDate, from which both
        // derive their date range.
        updateTitle(calendar)
        updateSummary()
        renderChartAndList()

        if (reportType != 0) {
            val actionBar = (activity as AppCompatActivity).supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)

            // The all-time mode hides the first summary row; the yearly mode shows it.
            if (reportType == 2) {
                binding.rowOne.visibility = View.GONE
            } else {
                binding.rowOne.visibility = View.VISIBLE
            }
            // Non-monthly modes are opened as a sub-screen: the category list and the app
            // navigation are hidden, and an up arrow is shown.
            binding.listContainer.visibility = View.GONE
            (activity as? MainActivity)?.setNavigationVisible(false)
            binding.toolbar.setTitle(
                getString(
                    if (reportType == 1) {
                        R.string.report_yearly_title
                    } else {
                        R.string.report_total_title
                    }
                )
            )
        }
        else {
            // The monthly report has no up arrow, so the tint below finds no icon and does
            // nothing.
            binding.toolbar.navigationIcon = null
        }
        val color = context.getAccentColor()
        binding.toolbar.navigationIcon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    /**
     * The yearly mode gets the year picker action and the monthly mode gets search. The all-time
     * mode adds no items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (reportType == 1) {
            inflater.inflate(R.menu.date_picker_fragment_menu, menu)
            val menuItem = menu.findItem(R.id.action_date_picker)
            context?.let {
                menuItem.icon
                    ?.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(it.getAccentColor(), BlendModeCompat.SRC_IN)
            }
            // Tints the toolbar's up arrow with the accent color again, since the menu pass runs
            // after the tint applied in onActivityCreated.
            context?.let {
                binding.toolbar.navigationIcon
                    ?.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(it.getAccentColor(), BlendModeCompat.SRC_IN)
            }
            super.onCreateOptionsMenu(menu, inflater)
        } else if (reportType == 0) {
            inflater.inflate(R.menu.menu_report, menu)
            context?.let {
                menu.findItem(R.id.action_search).icon
                    ?.setColorFilter(it.getAccentColor(), PorterDuff.Mode.SRC_IN)
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is created here, and every other method reads it through the lateinit field,
        // so none of them may run before this.
        binding = ExpenseSummaryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation asks MainActivity to refresh its current fragment.
            android.R.id.home -> {
                (activity as MainActivity).refreshFragment()
            }
            // Reaches the picker only in yearly mode, the only mode that inflates this item.
            R.id.action_date_picker -> showYearPicker()
            R.id.action_search -> (activity as? MainActivity)?.replaceFragment(SearchFragment(), true)

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // The item is absent outside yearly mode. When present, it is enabled only once
        // loadYearItems has found at least one year.
        val menuItem = menu.findItem(R.id.action_date_picker)
        if (menuItem != null) {
            val context = this.context
            if (context != null) {
                menuItem.setMenuItemEnabled(
                    yearItems.isNotEmpty(), context)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Footer labels are reset to the currency symbol on each resume, before the base class
        // refresh runs.
        clearSummaryTexts()
        refreshOnResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        themeSetting = AppUtils.getSetting(context, "theme_setting") as Int
        if (themeSetting == 12) {
            binding.dateLabel.setBackgroundResource(R.drawable.toggle_selector_dark)
            binding.totalLabel.setBackgroundResource(R.drawable.toggle_selector_dark)
            binding.totalLabel.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.tab_text_night))
        }

        // Built here rather than in onActivityCreated, because the touch listener below needs it
        // as soon as the view exists.
        gestureDetector = GestureDetector(context, swipeListener)
        // The listener consumes every event on the summary area, so the detector receives the full
        // down, move and up sequence.
        binding.summaryLayout.setOnTouchListener { v, event -> onSwipeTouch(v, event) }
    }

    // A horizontal swipe switches to the next or previous period
    private fun handleSwipeRelease() {
        // A net drag of more than 10 px to the left acts as the next-period arrow, and more than
        // 10 px to the right as the previous one. Smaller drags change nothing.
        if (swipeDistance > 10) {
            binding.firstIcon.performClick()
        } else if (swipeDistance < -10) {
            binding.secondIcon.performClick()
        }
        // Reset here so a tap after a swipe does not replay the last distance.
        swipeDistance = 0f
    }

    private fun loadYearItems() {
        // Only the yearly mode uses the year list, so the query is skipped elsewhere.
        if (reportType != 1) return

        val tempList = ArrayList<Transaction>()
        val sql = "SELECT d.*, c.name, c.color FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id " +
                " WHERE d.type = ? and d.input_date between ? and ? ORDER BY input_date ASC"
        // Reads every transaction of the selected tab's type across the full stored range. The
        // rows are used only to derive the fiscal years.
        queryTransactions(0L, 99999999999999L, tempList, sql = sql)

        yearItems = tempList.getFiscalYears(requireContext())
        // Makes the menu run onPrepareOptionsMenu again, so the picker's enabled state follows the
        // new list.
        activity?.invalidateOptionsMenu()
    }

    private fun getPeriodType(): Int {
        // Monthly mode passes 0 and both other modes pass 1 to the range and period helpers, so
        // yearly and all-time share fiscal-year handling.
        return if (reportType == 0) 0 else 1
    }

    private fun updateDateRange() {
        val calendar = Calendar.getInstance()
        calendar.time = currentDate

        // Uses the first entry of the returned map as the period, with its key as start and its
        // value as end. An empty map gives 0 for both bounds, and the all-time mode ignores the
        // map and keeps the full span.
        context?.getMonthRange(findDate = calendar, offsetFiscalYear = getPeriodType())?.let { monthMap ->
            rangeStart = if (reportType == 2) 0L else monthMap.keys.firstOrNull() ?: 0L
            rangeEnd = if (reportType == 2) 99999999999999L else monthMap.values.firstOrNull() ?: 0L
        }
    }

    /**
     * Runs one query bound to (type, start, end) and fills whichever targets are given. With the
     * default SQL it returns one row per category with the summed amount.
     */
    private fun queryTransactions(
        start: Long,
        end: Long,
        target: ArrayList<Transaction>? = null,
        pieTarget: ArrayList<PieEntry>? = null,
        sql: String? = null
    ) {
        val dbHelper = DatabaseHelper(requireContext())
        try {
            // The transaction type comes from the selected tab: 1 when dateLabel is selected and 0
            // otherwise, the same codes updateSummary uses for income and expense.
            val type = if (binding.dateLabel.isSelected) 1 else 0
            val query = sql ?: (
                    "SELECT c.name, SUM(amount) amount, d.category_id, c.color, c._index, c.created_at, c.updated_at, d.input_date " +
                            " FROM daily_datas d " +
                            " LEFT JOIN categories c ON c.id = d.category_id " +
                            " WHERE d.type = ? and d.input_date between ? and ?" +
                            " GROUP BY d.category_id"
                    )
            dbHelper.rawQuery(query, arrayOf(type.toString(), start.toString(), end.toString()))
                ?.use { cursor ->
                    val sp = PreferenceStore.getInstance(requireContext())
                    val editedJson = sp.getString("KEY_CATEGORY_EDITED", "[]")
                    // Ids stored under this key are categories whose names the user changed, so
                    // their database name is kept instead of the built-in one.
                    val editedCategories = Gson().fromJson(editedJson, ArrayList::class.java) as ArrayList<String>
                    while (cursor.moveToNext()) {
                        // Rows without a category name are labeled with the no-category string.
                        val categoryName: String = if (TextUtils.isEmpty(cursor.getString(0))) {
                            resources.getString(R.string.no_category_name).also {
                                pieTarget?.add(PieEntry(cursor.getFloat(1), it))
                            }
                        } else {
                            val nameFromDb = cursor.getString(0)
                            // Ids 1 to 17 map to the built-in names in R.array.categories at index
                            // id - 1. Example: id 3 that is not in the edited list shows
                            // categories[2]; if it is in the list, the stored name is used.
                            val resolved = if (cursor.getInt(2) in 1..17) {
                                if (cursor.getInt(2).toString() in editedCategories)
                                    nameFromDb else resources.getStringArray(R.array.categories)[cursor.getInt(2) - 1]
                            } else {
                                nameFromDb
                            }
                            pieTarget?.add(PieEntry(cursor.getFloat(1), resolved))
                            resolved
                        }

                        val data = Transaction().apply {
                            this.type = type
                            this.amount = cursor.getLong(1)
                            this.categoryId = cursor.getInt(2)
                            status = cursor.getInt(4)
                            // Column positions depend on the query. The default grouped query has
                            // input_date at 7 and color at 3, while a caller-supplied query is
                            // read at columns 1 and 10.
                            inputDate = cursor.getLong(if (sql == null || sql.isEmpty()) 7 else 1)
                            val colorCol = if (sql == null || sql.isEmpty()) 3 else 10
                            // A null or empty color falls back to the fixed orange, so parseColor
                            // always receives a value.
                            rank = Color.parseColor(cursor.getString(colorCol)?.ifEmpty { "#FD8104" } ?: "#FD8104")
                            name = categoryName
                        }
                        target?.add(data)
                    }
                }
        } catch (e: Exception) {
            // Any failure is logged and swallowed. Targets keep the rows added before the failure,
            // and callers render whatever they received.
            e.printStackTrace()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPreviousClick(c: Calendar, view: View?) {
        // The shared calendar is reset from currentDate first, because a picker or an earlier step
        // may have left it on another time.
        c.time = currentDate
        // Monthly mode steps one month back; the yearly and all-time modes step one year.
        if (reportType != 0) {
            c.add(Calendar.YEAR, -1)
        } else {
            c.add(Calendar.MONTH, -1)
        }
        updateTitle(c)
        updateSummary()
        renderChartAndList()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onNextClick(c: Calendar, view: View?) {
        c.time = currentDate
        if (reportType != 0) {
            c.add(Calendar.YEAR, 1)
        } else {
            c.add(Calendar.MONTH, 1)
        }
        updateTitle(c)
        updateSummary()
        renderChartAndList()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onIncomeTabClick(binding: ExpenseSummaryBinding, view: View?) {
        binding.dateLabel.isSelected = true
        binding.totalLabel.isSelected = false

        // Reloads the year list for the newly selected type, since loadYearItems reads the tab
        // flags just set above.
        loadYearItems()

        this.showIncome = true
        updateTabColors()
        // Only the chart and list are rebuilt; the summary already shows both income and expense,
        // so it does not change with the tab.
        renderChartAndList()
        binding.dateLabel.typeface = Typeface.DEFAULT_BOLD
        binding.totalLabel.typeface = Typeface.DEFAULT
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onExpenseTabClick(binding: ExpenseSummaryBinding, view: View?) {
        binding.dateLabel.isSelected = false
        binding.totalLabel.isSelected = true

        loadYearItems()

        showIncome = false
        binding.dateLabel.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.white))
        binding.totalLabel.typeface = Typeface.DEFAULT_BOLD
        binding.dateLabel.typeface = Typeface.DEFAULT

        // Uses the same color choice as updateTabColors, here for the expense label.
        val textColorId: Int = if (themeSetting != 12) {
            requireContext().getThemeColor(R.attr.filter_color)
        } else {
            ContextCompat.getColor(requireContext(), R.color.tab_text_night)
        }
        binding.totalLabel.setTextColor(textColorId)
        renderChartAndList()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSwipeTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // The reset happens before the detector sees the down event. Up and cancel are handled
            // before it sees the release.
            MotionEvent.ACTION_DOWN -> swipeDistance = 0f
            MotionEvent.ACTION_UP -> handleSwipeRelease()
            MotionEvent.ACTION_CANCEL -> handleSwipeRelease()
        }

        try {
            // A detector failure ends handling for this event with false, so the view does not
            // claim it.
            gestureDetector?.onTouchEvent(event)
        } catch (e: Exception) {
            return false
        }

        return true
    }

    private fun setupListeners() {
        // One Calendar is shared by all the listeners below; each one first resets it from
        // currentDate before changing it.
        val c = Calendar.getInstance()

        binding.textCurrentMonth.setOnDelayedClickListener {
            c.apply { timeInMillis = currentDate.time }
            // Non-monthly modes open the year list; the monthly mode opens a month-year picker
            // that starts on the current period.
            if (reportType != 0) {
                showYearPicker()
            }
            else {

                val picker = MonthYearPickerFragment.newInstance(
                    c[Calendar.YEAR],
                    c[Calendar.MONTH]
                )
                // Keeps the current day of the month when only year and month change, then
                // refreshes in the usual order with the title first.
                picker.setDateSetListener { _, year, month, _ ->
                    c.time = AppUtils.createDate(year, month, currentDate.date)
                    updateTitle(c)
                    updateSummary()
                    renderChartAndList()
                }
                picker.show(childFragmentManager, "")
            }
        }

        // secondIcon goes to the previous period and firstIcon to the next. Swipes trigger these
        // same icons.
        binding.secondIcon.setOnClickListener { v -> onPreviousClick(c, v) }

        binding.firstIcon.setOnClickListener { v -> onNextClick(c, v) }


        // dateLabel is the income tab and totalLabel is the expense tab, which matches the type
        // chosen in queryTransactions.
        binding.dateLabel.setOnClickListener { v -> onIncomeTabClick(binding, v) }

        binding.totalLabel.setOnClickListener { v -> onExpenseTabClick(binding, v) }

    }

    /**
     * Colors the tabs for the income state: income text in the filter or night color, expense text
     * in white.
     */
    private fun updateTabColors() {
        val textColorId: Int = if (themeSetting != 12) {
            requireContext().getThemeColor(R.attr.filter_color)
        } else {
            ContextCompat.getColor(requireContext(), R.color.tab_text_night)
        }
        binding.dateLabel.setTextColor(textColorId)
        binding.totalLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    private fun updateTitle(calendar: Calendar) {
        val context = this.context ?: return
        // currentDate takes the raw picked time before adjustToPeriod moves the calendar into its
        // period. In monthly mode the title is formatted from that stored value.
        currentDate.time = calendar.timeInMillis
        context.adjustToPeriod(calendar = calendar, periodType = getPeriodType())
        val title = if (reportType == 0) {
                val formatter = getString(R.string.format_year_month)
                AppUtils.formatDateWithLanguage(context, currentDate, formatter)
        } else {
            // Non-monthly titles show the year of the calendar after adjustToPeriod has applied
            // the fiscal-year offset.
            getString(R.string.format_year_one_param, calendar[Calendar.YEAR])
        }

        binding.textCurrentMonth.text = title
    }

    private fun renderChartAndList() {
        val context = this.context ?: return

        updateDateRange()
        val tempList = ArrayList<Transaction>()
        val pieEntries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        // Fills both lists from the grouped query. The pie entries are then rebuilt from the
        // sorted rows, so each color in colors lines up with its slice by index.
        queryTransactions(rangeStart, rangeEnd, tempList, pieEntries)

        var hasIncome = false

        // This setting selects the order: descending by amount, or otherwise ascending by the
        // category's _index column, which the query stores in status.
        if (AppUtils.getSetting(activity, "display_order_graph") == TimeSlot.DEFAULT_OFF) {
            tempList.sortedByDescending { it.amount }.apply {
                tempList.clear()
                pieEntries.clear()
                for (t in this) {
                    tempList.add(t)
                    colors.add(t.rank)
                    pieEntries.add(PieEntry(t.amount.toFloat(), t.name))
                }
            }
        } else {
            tempList.sortedBy { it.status }.apply {
                tempList.clear()
                pieEntries.clear()
                for (t in this) {
                    tempList.add(t)
                    colors.add(t.rank)
                    pieEntries.add(PieEntry(t.amount.toFloat(), t.name))
                    // Only the _index ordering sets hasIncome, which turns on the translucent
                    // inner ring when any category total is above zero.
                    if (!hasIncome && t.amount > 0) hasIncome = true
                }
            }
        }

        val pieChart = binding.pieChart
        // With no rows, the placeholder text replaces the chart.
        if (pieEntries.isEmpty()) {
            binding.percentValue.visibility = View.VISIBLE
            pieChart.visibility = View.GONE
        } else {
            binding.percentValue.visibility = View.GONE
            pieChart.visibility = View.VISIBLE
        }

        pieChart.setUsePercentValues(true)
        pieChart.getDescription().setText("")
        pieChart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        val typedValue = TypedValue()
        requireActivity().theme.resolveAttribute(R.attr.colorHighlight, typedValue, true)
        pieChart.legend.textColor = typedValue.data
        pieChart.legend.setWordWrapEnabled(true)
        pieChart.legend.setDrawInside(false)

        val padding = context.getFloatResource(R.dimen.chart_extra_offset)
        pieChart.setExtraOffsets(padding, padding, padding, padding)

        // Installs a custom label renderer and marker view on each render, before the new data is
        // set.
        pieChart.renderer = PieLabelRenderer(pieChart)

        pieChart.marker = PieMarkerView(pieChart)
        pieChart.isRotationEnabled = false

        val dataSet = PieDataSet(pieEntries, "")
        dataSet.colors = colors
        dataSet.setUsingSliceColorAsValueLineColor(true)
        dataSet.setAutomaticallyDisableSliceSpacing(true)

        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)

        dataSet.setValueLinePart1Length(0.8f)
        dataSet.setValueLinePart2Length(0.5f)
        dataSet.setSliceSpace(1.5f)

        val data = PieData(dataSet)
        // With setUsePercentValues above, each slice shows its share of the total. Example: totals
        // 300 and 100 show 75% and 25%.
        data.setValueFormatter(PercentFormatter(pieChart))
        data.setValueTextSize(context.getFloatResource(R.dimen.chart_value_text_size))
        if (hasIncome) {
            pieChart.transparentCircleAlpha = 105
        } else {
            pieChart.transparentCircleAlpha = 0
        }
        // Clears the previous data before assigning the new set, so the chart does not keep slices
        // from the previous period.
        pieChart.clear()
        pieChart.data = data

        val recyclerView = binding.recyclerView
        // A new adapter over the sorted rows is built on each render. The fragment is passed in as
        // well.
        val adapter = CategoryAdapter(context, this, tempList)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.isNestedScrollingEnabled = false
    }

    private fun updateSummary() {
        val context = this.context ?: return
        updateDateRange()
        // Totals for types 0 and 1 over the same range, shown as expense with a minus sign and
        // income with a plus sign.
        val expense = AppUtils.sumAmountByTypeAndPeriod(context, 0, rangeStart, rangeEnd)
        val income = AppUtils.sumAmountByTypeAndPeriod(context, 1, rangeStart, rangeEnd)

        binding.totalValue.text = "-${context.formatCurrency(expense)}"
        binding.dateValue.text = "+${context.formatCurrency(income)}"

        val net = income - expense
        // Only non-negative values get a "+" prefix, while negative values are shown as
        // formatCurrency returns them. Example: income 5000 and expense 7000 give a net of -2000.
        if (net >= 0L) {
            binding.amountLabel.text = "+${context.formatCurrency(net)}"
        } else {
            binding.amountLabel.text = context.formatCurrency(net)
        }

        // Carry-over adds everything recorded before the period to the initial balance; the yearly
        // mode computes it but hides its row.
        val isCarryover = AppUtils.getSetting(activity, "disp_carryover") == 1

        if (isCarryover) {
            if (reportType != 1)
                binding.rowTwo.visibility = View.VISIBLE
            else
                binding.rowTwo.visibility = View.GONE

            val prevCal = Calendar.getInstance().apply { timeInMillis = rangeStart }
            // Ends one millisecond before rangeStart, so the previous-balance sums exclude the
            // current period's first instant.
            prevCal.add(Calendar.MILLISECOND, -1)

            val prevExpense = AppUtils.sumAmountByTypeAndPeriod(context, 0, 0L, prevCal.time.time)
            val prevIncome = AppUtils.sumAmountByTypeAndPeriod(context, 1, 0L, prevCal.time.time)
            val initial = AppUtils.getSetting(activity, "initial_balance") as Long
            // Example: earlier income 10000, initial balance 2000 and earlier expense 9000 give a
            // carry of +3000. With a net of -2000, the running total is +1000.
            val carry = prevIncome + initial - prevExpense

            if (carry >= 0L)
                binding.amountValue.text = "+${context.formatCurrency(carry)}"
            else
                binding.amountValue.text = context.formatCurrency(carry)

            val carryTotal = net + carry
            if (carryTotal >= 0L) {
                binding.noteLabel.text = "+${context.formatCurrency(carryTotal)}"
            } else {
                binding.noteLabel.text = context.formatCurrency(carryTotal)
            }
        } else {
            binding.rowTwo.visibility = View.GONE
        }
    }

    private fun clearSummaryTexts() {
        val context = this.context ?: return
        binding.footerText3.text = context.getCurrencySymbol()
        binding.footerText4.text = context.getCurrencySymbol()
        binding.footerText1.text = context.getCurrencySymbol()
        binding.footerText2.text = context.getCurrencySymbol()
        binding.footerText5.text = context.getCurrencySymbol()
    }

    private fun showYearPicker() {
        // With no years loaded the picker does not open, matching the disabled menu item.
        if (yearItems.isNotEmpty()) {
            val picker = ListDialogFragment.newInstanceWithList("", 7, yearItems.toIntArray())

            picker.setSelectionListener(object : ListDialogFragment.OnItemSelectedListener {
                override fun onItemSelected(item: ListDialogFragment.Item) {

                    val cal = Calendar.getInstance()
                    cal.time = currentDate
                    // Only the year changes, and month and day come from currentDate. updateTitle
                    // then moves the date into its fiscal period.
                    cal.set(Calendar.YEAR, item.value)
                    updateTitle(cal)
                    updateSummary()
                    renderChartAndList()
                    // Sets the yearly title again after the refresh.
                    binding.toolbar.title = getString(R.string.report_yearly_title)
                }
            })

            picker.show(childFragmentManager, "dialog")
        }
    }

    /**
     * Lets code outside the fragment set the pending swipe distance that the next release checks.
     */
    fun setSwipeDistance(swipeDistance: Float) {
        this.swipeDistance = swipeDistance
    }

    fun onItemClick(view: View, data: Transaction) {
        val prefs = AppPreferences(requireContext())
        // Saves the period so onActivityCreated can restore it when the user returns from the
        // detail screen.
        prefs.putLong("report_last_ym", currentDate.time)

        when (reportType) {
            0 -> {
                // Monthly mode opens the category detail for the row's type and category, starting
                // at the current range start.
                val fragment = CategoryDetailFragment.newInstance(data.type, data.categoryId, rangeStart)
                (activity as MainActivity).replaceFragment(fragment, true)
            }
            1 -> {
                // Yearly mode opens the monthly chart for the row's category. Date.year counts
                // from 1900, so 1900 is added. The all-time mode opens nothing.
                val fragment =
                    MonthlyChartFragment.newInstance(mode = 1,
                        type = data.type,
                        categoryId = data.categoryId,
                        year = currentDate.year + 1900)
                (activity as MainActivity).replaceFragment(fragment, true)
            }
        }
    }

}
