/*
 * Draws a yearly report as a bar chart plus a month list, built from daily entries for either the
 * whole ledger or a single category. onActivityCreated reads the arguments, wires the controls and
 * then calls setupChart, prepareData and setCurrentGraph in that order. Every later control
 * (segment buttons, year arrows, the year dialog) changes mType or mCalendar and then calls
 * setCurrentGraph again. setCurrentGraph rebuilds the month ranges from mCalendar and queries each
 * month through getDataInPeriod. It then fills mListLabelMonthOfChart, which the x-axis formatter
 * from setupChart reads lazily, so labels and bars stay aligned by index.
 */
package com.fenbevik.obvito.others

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.gms.ads.AdView
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.ListDialogFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.MyValueFormatter
import com.fenbevik.obvito.PrefUtils
import com.fenbevik.obvito.R
import com.fenbevik.obvito.RangeOfMonthOption
import com.fenbevik.obvito.SegmentRadioButton
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.getColorIcon
import com.fenbevik.obvito.getNumberFormatCurrency
import com.fenbevik.obvito.getTextRangeOfPeriodTime
import com.fenbevik.obvito.getUnitCurrency
import com.fenbevik.obvito.rangeOfPeriodTime
import com.fenbevik.obvito.resetToStartOrEndDate

import java.util.Calendar
import java.util.Date

/**
 * Acts as the row click listener handed to YearReportAdapter when the adapter is created in
 * onActivityCreated.
 */
class YearReportFragment: BaseFragment(), YearReportAdapter.RecyclerViewHolder.ItemClickListener  {

    companion object {
        /**
         * MODE_YEAR reports every entry and offers year navigation. MODE_CATEGORY adds a
         * category_id filter to the query and hides the segment and date controls.
         */
        val MODE_YEAR = 0
        const val MODE_CATEGORY = 1
        const val ARG_MODE: String = "mode"
        const val ARG_TYPE: String = "type"
        const val ARG_CATEGORY_ID: String = "category_id"
        const val ARG_YEAR: String = "year"

        const val MMMM_FORMAT = "MMMM"

        /**
         * Only the mode is stored. onActivityCreated then reads type, category and year as 0, so
         * the report opens on type 0 for the current year.
         */
        fun newInstance(mode: Int): YearReportFragment{
            val fragment = YearReportFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_MODE, mode)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Used for a category report, where year is the calendar year shown in the toolbar title
         * and categoryId restricts every query.
         */
        fun newInstance(mode:Int, type: Int, categoryId: Int, year: Int): YearReportFragment{
            val fragment = YearReportFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_MODE, mode)
            bundle.putInt(ARG_TYPE, type)
            bundle.putInt(ARG_CATEGORY_ID, categoryId)
            bundle.putInt(ARG_YEAR, year)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds the selected year. It stays null until the context block in onActivityCreated runs,
     * and every click handler dereferences it with !!.
     */
    private var mCalendar: Calendar? = null
    private var mAdmobView: AdView? = null
    private var mIsAdTest: Boolean = false
    /**
     * This is a zero-based Calendar.MONTH value, and the stored setting always overwrites the
     * default of 1.
     */
    private var startMonthOfYear = 1

    private var mYearReportAdapter: YearReportAdapter? = null

    /**
     * Holds MODE_YEAR or MODE_CATEGORY. It is set in both onViewCreated and onActivityCreated from
     * the same argument.
     */
    private var mMode = 0
    /**
     * Holds the report type: 0 shows expenses, 1 shows income and -1 shows income minus expenses,
     * matching the three segment buttons.
     */
    private var mType: Int = 0
    private var mCategory: Int = 0
    /**
     * A value of 0 means no year was passed in, and onActivityCreated replaces it with the current
     * year.
     */
    private var mYear = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? MainActivity)?.showBottomNavigation(false)

        arguments?.let {
            mMode = it.getInt(ARG_MODE, 0)
            mType = it.getInt(ARG_TYPE, 0)
            mCategory = it.getInt(ARG_CATEGORY_ID, 0)
            mYear = it.getInt(ARG_YEAR, 0)
        }

        // Year 0 cannot come from a real selection, so it is treated as "use now".
        if(mYear == 0){
            mYear = Utils.getNow().get(Calendar.YEAR)
        }

        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(view!!.findViewById(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Each segment button redraws the same year with its own type code, and setCurrentGraph
        // stores that code in mType.
        view!!.findViewById<SegmentRadioButton>(R.id.buttonExp).setOnClickListener {
            setCurrentGraph(0, mCalendar!!.time)
        }

        view!!.findViewById<SegmentRadioButton>(R.id.buttonInc).setOnClickListener {
            setCurrentGraph(1, mCalendar!!.time)
        }

        view!!.findViewById<SegmentRadioButton>(R.id.buttonTotal).setOnClickListener {
            setCurrentGraph(-1, mCalendar!!.time)
        }

        view!!.findViewById<LinearLayout>(R.id.layoutTextMonth).setOnClickListener {
            showYearSelectDialog()

        }

        val themeSetting = Utils.loadSetting(context, "theme_setting")
        if (themeSetting as Int == 15){
            view!!.findViewById<SegmentRadioButton>(R.id.buttonExp).setBackgroundResource(R.drawable.segment_radio_left_report)
            view!!.findViewById<SegmentRadioButton>(R.id.buttonInc).setBackgroundResource(R.drawable.segment_radio_center_report)
            view!!.findViewById<SegmentRadioButton>(R.id.buttonTotal).setBackgroundResource(R.drawable.segment_radio_right_report)
        }

        // The arrows move mCalendar one whole year back or forward and keep the current type.
        // Calendar.add rolls the year correctly across any date.
        view!!.findViewById<ImageView>(R.id.imagePrevMonth).setOnClickListener {
            mCalendar!!.add(Calendar.YEAR, -1)
            setCurrentGraph(mType, mCalendar!!.time)
        }

        view!!.findViewById<ImageView>(R.id.imageNextMonth).setOnClickListener {
            mCalendar!!.add(Calendar.YEAR, 1)
            setCurrentGraph(mType, mCalendar!!.time)
        }

        // setupChart must run before setCurrentGraph, because the bar loop reads the x-axis
        // maximum that setupChart sets to 12.
        context?.let {
            mYearReportAdapter = YearReportAdapter(it, this)
            view!!.findViewById<RecyclerView>(R.id.recyclerMonth).apply {
                adapter = mYearReportAdapter
                layoutManager = LinearLayoutManager(activity)
                isNestedScrollingEnabled = false
            }

            // Starts from today and replaces only the year, so month and day are kept from today.
            mCalendar = Utils.getNow()
            mCalendar?.set(Calendar.YEAR, mYear)

            val value = Utils.loadSettingName(it, "month_start_year")
            // Strips every character except digits and dots, then converts to a zero-based month.
            // For example "Month 4" becomes "4", then 4, then 3, which is April. A value with no
            // digits gives an empty string, and toInt throws NumberFormatException.
            startMonthOfYear = Regex("[^\\d.]").replace(value, "").toInt() - 1

            setupChart()
            prepareData()
            setCurrentGraph(mType, mCalendar!!.time)
        }
    }

    /**
     * Maps each month's start timestamp to its end. The linked map keeps insertion order, and that
     * order becomes the bar index in setCurrentGraph. A repeated start key would overwrite the
     * earlier month.
     */
    private val mHashMapStartEndDateOfMonth = linkedMapOf<Long, Long>()

    /**
     * Works on a clone so that stepping month by month never moves the selected year in mCalendar.
     * It takes the first key and first value of the one-year range as the loop start and limit. On
     * each pass it adds whatever ranges rangeOfPeriodTime returns for the current date, then
     * advances one month.
     */
    private fun prepareData() {
        mHashMapStartEndDateOfMonth.clear()

        context?.let { context ->
            // get start date and end date of this year
            val tempCalendar: Calendar? = mCalendar?.clone() as? Calendar
            val mapDateRange = context.rangeOfPeriodTime(calendar = tempCalendar, yearDistance = 1)

            // reset time of tempCalendar to start date of this year
            tempCalendar?.timeInMillis = mapDateRange.keys.firstOrNull() ?: 0L // start year
            tempCalendar?.resetToStartOrEndDate()

            // loop from start date to end date of this year
            while ((tempCalendar?.timeInMillis ?: 0L) < (mapDateRange.values.firstOrNull() ?: 0L)) {
                val range = context.rangeOfPeriodTime(calendar = tempCalendar)
                tempCalendar?.add(Calendar.MONTH, 1)
                mHashMapStartEndDateOfMonth.putAll(range) // add
            }
        }
    }

    private fun formatValueWithCurrency(value: Any): String {
        val numberFormatCurrency = context?.getNumberFormatCurrency(value.toString().toDouble())
        val unitCurrency = context?.getUnitCurrency()
        return numberFormatCurrency + unitCurrency
    }

    /**
     * Holds one timestamp per bar index, used only for x-axis labels. It is cleared and refilled
     * on every setCurrentGraph call.
     */
    internal val mListLabelMonthOfChart = arrayListOf<Long>()

    /**
     * The chart is static: touch, zoom and scaling are all turned off, and the legend and
     * description are hidden.
     */
    private fun setupChart() {
        val textColor = getColor(R.attr.fontPrimary)

        val chart = view!!.findViewById<BarChart>(R.id.chartView).apply {
            description.isEnabled = false
            axisRight.isEnabled = false
            axisLeft.isEnabled = true

            setDrawGridBackground(true)
            setDrawBarShadow(false)
            isEnabled = true
            setTouchEnabled(false)
            setPinchZoom(false)
            isDoubleTapToZoomEnabled = false
            setScaleEnabled(false)
            legend.isEnabled = false
            setFitBars(true)
        }

        chart.axisLeft.apply {
            valueFormatter = MyValueFormatter { value, entry ->
                formatValueWithCurrency(value)
            }
            setTextColor(textColor)
        }

        chart.xAxis.apply {
            setDrawLabels(true)
            setLabelCount(12, false)
            position = XAxis.XAxisPosition.BOTTOM
            // With a range of -1 to 12 and granularity 1, bars 0 to 11 get half a slot of padding
            // on each side and one label slot each. The maximum of 12 also caps the bar loop in
            // setCurrentGraph at twelve months.
            axisMinimum = -1f
            axisMaximum = 12f
            granularity = 1f
            setTextColor(textColor)
        }

        // apply x axis value formatter
        context?.let {
            // Turns an x position into a month label through mListLabelMonthOfChart. Padding
            // positions such as -1 and 12, and any index that has no label yet, print an empty
            // string.
            chart.xAxis.valueFormatter = MyValueFormatter { value, entry ->
                val index = value.toInt()
                if (index >= 0 && index < mListLabelMonthOfChart.size) {
                    val calendarOfLabel = Calendar.getInstance()
                    calendarOfLabel.timeInMillis = mListLabelMonthOfChart[index]
                    val format = it.getString(R.string.month_format_report)
                    Utils.toDateStr(context, calendarOfLabel.timeInMillis, format)
                } else ""
            }
        }
    }

    /**
     * Redraws the whole report for the year of setDate. Callers always pass mCalendar.time, which
     * matches the year that prepareData reads from mCalendar.
     */
    @SuppressLint("ResourceType")
    private fun setCurrentGraph(type: Int, setDate: Date){
        context?.let { context ->
            val startOfMonthOption = PrefUtils.getInstance(context).getValue("OPTION_START_OF_MONTH", RangeOfMonthOption.DEFAULT.value)

            // Storing the type here lets the arrows and the year dialog redraw with the last
            // chosen segment.
            mType = type
            // Cleared before the loop so that label index i always belongs to bar i.
            mListLabelMonthOfChart.clear()

            // create calendar to label month
            val calendarOfCurrentYear = Calendar.getInstance()

            calendarOfCurrentYear.time = setDate

            //set text current year
            view!!.findViewById<TextView>(R.id.textCurrentYear).text = getString(R.string.year_report_title, calendarOfCurrentYear[Calendar.YEAR])

            val textDateRange = context.getTextRangeOfPeriodTime(calendar = calendarOfCurrentYear.clone() as Calendar, yearDistance = 1)
            view!!.findViewById<TextView>(R.id.textCurrentPeriod).text = "($textDateRange)"

            // reset time of calendar to start date of current year
            val mutableMapDateRange = linkedMapOf<Long, Long>()
            calendarOfCurrentYear.clone().let { mutableMapDateRange.putAll(context.rangeOfPeriodTime(calendar = it as Calendar, yearDistance = 1)) }
            calendarOfCurrentYear.timeInMillis = mutableMapDateRange.keys.firstOrNull() ?: 0L

            // Rebuilds the month ranges so a year change made by the arrows or the dialog takes
            // effect before the queries run.
            prepareData()

            val listEntry = arrayListOf<BarEntry>()
            val listData = arrayListOf<DataDailyData>()
            val dataSets = arrayListOf<BarDataSet>()
            val list = arrayListOf<Long>()

            // create calendar for label of chart
            val calendarLabel = (mCalendar?.clone() as? Calendar) ?: Calendar.getInstance()
            calendarLabel[Calendar.MONTH] = startMonthOfYear

            var totalAmount = 0L

            // loop hashMapStartEndDateOfMonth
            mHashMapStartEndDateOfMonth.entries.forEachIndexed { index, entry ->
                if(index.toFloat() < view!!.findViewById<BarChart>(R.id.chartView).xAxis.mAxisMaximum){
                    var amount = 0L
                    var expAmount = 0L
                    var incAmount = 0L

                    // Runs one query per month, and each query opens and closes the database.
                    val listItem = getDataInPeriod(entry.key, entry.value, type)
                    // For type 0 or 1 the query already filters by type, so only one of these
                    // lists can be non-empty. Type -1 returns both.
                    val expInListItem = listItem.filter { it.type == 0 }
                    val incInListItem = listItem.filter { it.type == 1 }

                    expInListItem.forEach { item ->
                        expAmount += item.amount
                    }

                    incInListItem.forEach { item ->
                        incAmount += item.amount
                    }

                    // For example, with expenses of 300 and income of 500, type 0 shows 300, type
                    // 1 shows 500 and type -1 shows 200.
                    when (type) {
                        0 -> amount = expAmount
                        1 -> amount = incAmount
                        else -> amount = incAmount - expAmount
                    }

                    val dailyData = DataDailyData().apply {
                        if (startOfMonthOption == RangeOfMonthOption.OPTION_2.value) {
                            memo = Utils.toDateStr(context, entry.value, MMMM_FORMAT)
                            mListLabelMonthOfChart.add(entry.value)
                        } else {
                            memo = Utils.toDateStr(context, calendarLabel.time, MMMM_FORMAT)

                            // add new label
                            mListLabelMonthOfChart.add(calendarLabel.timeInMillis)
                        }
                        this.amount = amount
                    }
                    listData.add(dailyData)

                    // Every month in range gets a bar, even when its amount is 0.
                    val entry = BarEntry(index.toFloat(), amount.toFloat())
                    listEntry.add(entry)
                    totalAmount += amount
                    list.add(amount)
                    calendarLabel.add(Calendar.MONTH, 1)
                }
            }

            // The second lambda argument is used as an index into list, which holds the amount for
            // each bar. A null or out-of-range value prints nothing.
            val valueFormatter = MyValueFormatter { value, entry ->
                if (entry != null) {
                    val index = entry.toInt()
                    if (index >= 0 && index < list.size) {
                        formatValueWithCurrency(list[index])
                    } else ""
                } else ""
            }

            // An explicit plus sign is added only for a positive total in income-minus-expense
            // mode. Zero gets no sign.
            val symbol = if(totalAmount > 0L && type == -1)"+" else ""
            view!!.findViewById<TextView>(R.id.textTotal).text = symbol + context.getNumberFormatCurrency(totalAmount) + context.getUnitCurrency()

            // The category title uses mYear, the year passed in the arguments, while the segment
            // group and date row are hidden in this mode.
            if(mMode == MODE_CATEGORY){
                val category = Utils.getCategory(activity, mCategory)
                view!!.findViewById<Toolbar>(R.id.toolbar).title = category.getName(context) + "(" + getString(R.string.year_report_title, mYear) + ")"

                val colorIcon = context.getColorIcon()
                view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)

                view!!.findViewById<RadioGroup>(R.id.segmentGroup).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.layoutDate).visibility = View.GONE

            }

            // listEntry is empty only when no month ranges were built, because every month in
            // range adds an entry. A year whose amounts are all zero still shows the chart.
            if(listEntry.size == 0) {
                view!!.findViewById<TextView>(R.id.textEmpty).visibility = View.VISIBLE
                view!!.findViewById<BarChart>(R.id.chartView).visibility = View.GONE
            }else{
                view!!.findViewById<TextView>(R.id.textEmpty).visibility = View.GONE
                view!!.findViewById<BarChart>(R.id.chartView).visibility = View.VISIBLE
            }

            val dataset = BarDataSet(listEntry, "label")
            dataSets.add(dataset)


            val dataSetsI:ArrayList<IBarDataSet> = arrayListOf(dataset)
            val data = BarData(dataSetsI)
            data.setValueFormatter(valueFormatter)
            view!!.findViewById<BarChart>(R.id.chartView).data = data
            view!!.findViewById<BarChart>(R.id.chartView).invalidate()

            // The adapter receives one row per bar, with the month name in memo and the same
            // amount as the bar.
            mYearReportAdapter?.setList(listData)
        }
    }


    /**
     * Returns the entries whose input_date lies between fromTS and toTS, with both bounds
     * included. In year mode, type -1 drops the type filter and sorts newest first; the other
     * cases sort oldest first. In category mode the d.type = ? filter always applies, together
     * with the category id. Any exception ends reading and returns what was collected so far. The
     * finally block always closes the database, and use closes the cursor.
     */
    private fun getDataInPeriod(fromTS: Long, toTS: Long, type: Int): ArrayList<DataDailyData> {
        val list = ArrayList<DataDailyData>()
        val dbDatas = DBADailyDatas(context)
        try {
            dbDatas.readDataBase()

            val cursor = if(mMode == MODE_YEAR){
                if(type == -1){
                    dbDatas.queryCursor(
                            "SELECT d.*, c.name, c.color FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id "
                                    + " WHERE input_date between ? and ? ORDER BY input_date DESC",
                            arrayOf(fromTS.toString(), toTS.toString())
                    )
                }else{
                    dbDatas.queryCursor(
                            "SELECT d.*, c.name, c.color FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id "
                                    + " WHERE d.type = ? and d.input_date between ? and ? ORDER BY input_date ASC",
                            arrayOf(type.toString(), fromTS.toString(), toTS.toString())
                    )
                }

            }else{
                dbDatas.queryCursor(
                        "SELECT d.*, c.name, c.color FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id "
                                + " WHERE d.type = ? and d.input_date between ? and ? and d.category_id = ? ORDER BY input_date ASC",
                        arrayOf(type.toString(), fromTS.toString(), toTS.toString(), mCategory.toString())
                )
            }


            cursor?.use {
                while (it.moveToNext()) {
                    // Reads columns 0 to 8 of d.* by position, so the constructor's argument order
                    // must follow the daily_datas column order.
                    val dailyData: DataDailyData = DataDailyData(it.getLong(0), it.getLong(1), it.getLong(2), it.getString(3), it.getInt(4), it.getInt(5), it.getLong(6), it.getLong(7), it.getLong(8))
                    list.add(dailyData)
                }
            }
        } catch (e: Exception) {
        } finally {
            dbDatas.closeDataBase()
        }
        return list
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_year_report, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the same mode argument that onActivityCreated reads again, so both assignments
        // agree.
        arguments?.let {
            mMode = it.getInt(ARG_MODE, 0)
        }
    }

    override fun onResume() {
        super.onResume()

        mAdmobView?.resume()
        checkShowAd()
    }

    override fun onPause() {
        super.onPause()

        mAdmobView?.pause()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes any items already in the menu. In category mode nothing is
        // inflated, so no year-change action appears.
        menu.clear()

        if(mMode == MODE_YEAR){
            inflater.inflate(R.menu.menu_year_report, menu)

            val infoItem = menu.findItem(R.id.action_change_year)
            context?.let {
                val colorIcon = it.getColorIcon()

                // Tints the year action icon and the toolbar's up arrow with the theme's icon
                // color.
                infoItem.icon.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
            }

            context?.let {
                val colorIcon = it.getColorIcon()

                view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
            }

            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            // Up only navigates back in year mode. In category mode it falls through to the
            // superclass, which receives every item either way.
            if(mMode == MODE_YEAR) (activity as MainActivity).backScreen()
        } else if (item.itemId == R.id.action_change_year) {
            showYearSelectDialog()
        }

        return super.onOptionsItemSelected(item)

    }

    /**
     * Builds the year choices from all entries of the current type, using the full timestamp range
     * 0 to Long.MAX_VALUE. For each new calendar year, it checks whether the entry lies inside the
     * one-year range computed for that entry's date. If not, the entry is counted under the
     * previous year. For example, a February entry whose computed range starts in April of that
     * calendar year is listed under the year before.
     */
    private fun showYearSelectDialog() {
        // show year select dialog
        // full list data in period
        val list = getDataInPeriod(0, Long.MAX_VALUE, mType)

        // create a calendar
        val calendar = Calendar.getInstance()

        // create list of year
        val listYear = arrayListOf<Int>()

        list.forEach {
            // set time of item to calendar
            calendar.timeInMillis = it.inputDate
            // get year of it
            val year = calendar[Calendar.YEAR]

            // check if already hadn't contain year
            if (!listYear.contains(year)) {
                // prepare range of this year
                val dayTimeRangeOfThisYear = context?.let { ctx -> ctx.rangeOfPeriodTime(calendar = calendar.clone() as Calendar, yearDistance = 1) }
                val rangeStart = dayTimeRangeOfThisYear?.keys?.firstOrNull() ?: 0L
                val rangeEnd = dayTimeRangeOfThisYear?.values?.firstOrNull() ?: 0L

                // create variable for minus 1
                val minus: Int = if (rangeStart <= it.inputDate && rangeEnd > it.inputDate) {
                    // don't minus
                    0
                } else {
                    // minus 1
                    -1
                }

                // The contains check tests the raw calendar year but adds the adjusted year, so
                // the same value can be added twice.
                listYear += year + minus
            }
        }

        // distinct removes those repeats before the years reach the dialog.
        val listDialogFragment = ListDialogFragment.getInstance("", 7, listYear.distinct().toIntArray())
        listDialogFragment.setOnSelectedListener(object : ListDialogFragment.SelectedListener {
            override fun onItemSelected(item: ListDialogFragment.Item) {
                // The chosen item's id is used directly as the year. Only the year of mCalendar
                // changes before the redraw.
                mCalendar!!.set(Calendar.YEAR, item.id)
                setCurrentGraph(mType, mCalendar!!.time)

            }

        })
        listDialogFragment.show(childFragmentManager, "dialog")
    }


    /**
     * Resolves a theme color attribute to its value. If there is no context or the attribute does
     * not resolve, TypedValue.data stays at its default and 0 is returned.
     */
    fun getColor(@AttrRes attrColor: Int): Int {
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(attrColor, typedValue, true)
        return typedValue.data
    }


    override fun onItemClick(view: View, data: DataDailyData) {
    }

}
