/*
 * Shows one transaction type, income or expenses, broken down by category for a month, a year or
 * all time, as a pie chart, a category list and summary totals. onActivityCreated reads the report
 * type, wires the period, arrow and tab controls, and restores a saved month. It then runs
 * setCurrentDateView, setSummaryView and setCurrentGraph in that order, and every control that
 * changes the period or tab repeats that sequence. mCurrentDate is the shared state:
 * getStartAndToTs turns it into fromTS and toTS, which the totals, the chart query and category
 * taps all read. Horizontal swipes become clicks on the arrow buttons.
 */
package com.fenbevik.obvito.report

import android.app.DatePickerDialog
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.fenbevik.obvito.AppPref
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.ListDialogFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.PrefUtils
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.YMPickerDialogFragment
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.db.DataSetting
import com.fenbevik.obvito.others.YearReportFragment
import com.fenbevik.obvito.getColorIcon
import com.fenbevik.obvito.getColorPrimary
import com.fenbevik.obvito.getNumberFormatCurrency
import com.fenbevik.obvito.getTextRangeOfPeriodTime
import com.fenbevik.obvito.getUnitCurrency
import com.fenbevik.obvito.rangeOfPeriodTime
import com.fenbevik.obvito.setCurrentMonthWithSetting

import java.util.Calendar
import java.util.Date

/**
 * Acts as the row click listener for CategoryListAdapter, whose rows are the DataDailyData objects
 * built in getDataInPeriod.
 */
class ReportFragment : BaseFragment(), CategoryListAdapter.RecyclerViewHolder.ItemClickListener {

    /**
     * True while the income tab is selected. onActivityCreated reads it to choose which tab to
     * select, so a value set before the view is built again selects the income tab again.
     */
    var checkInc : Boolean = false

    /**
     * Opens a drill-down for the tapped category in the monthly and yearly report types; in
     * TYPE_BY_ALL a tap does nothing. The monthly branch passes fromTS, the start of the period
     * last computed by getStartAndToTs.
     */
    override fun onItemClick(view: View, data: DataDailyData) {
        //カテゴリの項目をタップした時の動き

        // 月別レポートの場合
        if(this.mType == TYPE_REPORT) {
            // onActivityCreated reads this key and deletes it, so the saved month is restored only
            // once, when this screen is shown again.
            AppPref(activity).write("report_last_ym", this.mCurrentDate.time)
            val byCategoryItemsFragment =
                ByCategoryItemsFragment.newInstance(data.type, data.categoryId, fromTS)
            (activity as MainActivity).nextScreen(byCategoryItemsFragment, true)
        // 年別レポートの場合
        } else if(this.mType == TYPE_BY_YEAR) {
            requireView().findViewById<TextView>(R.id.textIncTab).isSelected
            // java.util.Date.year counts from 1900, so adding 1900 gives the calendar year; for
            // example, 124 becomes 2024.
            val fragment = YearReportFragment.newInstance(1,
                data.type, data.categoryId, mCurrentDate.year + 1900)
            // The fragment is added over android.R.id.content with a back stack entry, so Back
            // removes it and shows this report again.
            fragmentManager!!.beginTransaction().addToBackStack(null).add(android.R.id.content, fragment, "").commit()
        }
        return
    }

    companion object {
        /**
         * changeMonth compares the last scroll distance or fling velocity with this value;
         * anything between -10 and 10 leaves the period unchanged.
         */
        private const val SCROLL_THRESHOLD_VELOCITY = 10

        /**
         * Bundle key for the report type; onActivityCreated uses TYPE_REPORT when the key is
         * missing.
         */
        val ARGS_TYPE: String = "type"
        // 月別レポート
        val TYPE_REPORT = 0
        // 年別カテゴリレポート
        val TYPE_BY_YEAR = 1
        // 全期間
        val TYPE_BY_ALL = 2
        /**
         * Creates a fragment without a type, so it opens as the monthly report.
         */
        fun newInstance(): ReportFragment {
            return ReportFragment().apply {
                arguments = Bundle()
            }
        }
        fun newInstance(type : Int): ReportFragment {
            return ReportFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_TYPE, type)
                }
            }
        }
    }

    /**
     * Decides monthly or yearly stepping and whether the toolbar appears; TYPE_BY_ALL also fixes
     * the range at 0 to Long.MAX_VALUE.
     */
    internal var mType = TYPE_REPORT // フラグメントの種類
    /**
     * setCurrentDateView changes this object in place. The month picker, the arrows and the year
     * dialog all start from it.
     */
    internal var mCurrentDate: Date = Utils.getNow().time // 現在表示している月
    private var mGestureDetector: GestureDetector? = null
    private val PREFIX_PLUS = "+"
    private val PREFIX_MINUS = "-"
    /**
     * Theme id loaded in onViewCreated; the value 12 switches the tab borders and the highlighted
     * tab color.
     */
    private var themeType = -1

    private var mAdmobView: AdView? = null
    private var mIsAdTest: Boolean = false

    /**
     * Start and end of the displayed period. getStartAndToTs recomputes them before each summary
     * and graph, and the SQL uses them as inclusive BETWEEN bounds.
     */
    private var fromTS: Long = 0
    private var toTS: Long = Long.MAX_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options menu stays off here and is turned on in onActivityCreated only for the
        // yearly and all-time types.
        setHasOptionsMenu(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context ?: return

        if (arguments != null) {
            mType = arguments?.getInt(ARGS_TYPE, TYPE_REPORT) ?: TYPE_REPORT
        }

        // A single Calendar is shared by the label, picker and arrow listeners; each listener
        // first reloads it from mCurrentDate, so earlier edits do not carry over.
        val cal = Calendar.getInstance()
        (activity as? MainActivity)?.showBottomNavigation(true)
        requireView().findViewById<LinearLayout>(R.id.layoutTextMonth).setOnClickListener {
            cal.timeInMillis = mCurrentDate.time

            // 期間選択ダイアログのリスナー
            if (mType != TYPE_REPORT) {
                showYearSelectDialog()
            } else {
                val ymPickerDialogFragment = YMPickerDialogFragment.newInstance(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH)
                )
                ymPickerDialogFragment.setListener(
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        cal.time = Utils.toDate(year, monthOfYear, mCurrentDate.date)
                        setCurrentDateView(cal)
                        setSummaryView()
                        setCurrentGraph()
                    }
                )
                ymPickerDialogFragment.show(childFragmentManager, "")
            }
        }

        // 前の月ボタンのリスナー
        requireView().findViewById<ImageView>(R.id.imagePrevMonth).setOnClickListener {
            cal.time = mCurrentDate
            if (mType != TYPE_REPORT) {
                // Outside the monthly report, the arrows step by whole years instead of months.
                cal.add(Calendar.YEAR, -1)
            } else {
                cal.add(Calendar.MONTH, -1)
            }
            setCurrentDateView(cal)
            setSummaryView()
            setCurrentGraph()
        }

        // 次の月ボタンのリスナー
        requireView().findViewById<ImageView>(R.id.imageNextMonth).setOnClickListener {
            cal.time = mCurrentDate
            if (mType != TYPE_REPORT) {
                cal.add(Calendar.YEAR, 1)
            } else {
                cal.add(Calendar.MONTH, 1)
            }
            setCurrentDateView(cal)
            setSummaryView()
            setCurrentGraph()
        }

        //収入ボタンのリスナー
        requireView().findViewById<TextView>(R.id.textIncTab).setOnClickListener {
            // The tab's selected state must be set before setCurrentGraph, because getDataInPeriod
            // reads it to query type 1 instead of 0.
            requireView().findViewById<TextView>(R.id.textIncTab).isSelected = true
            requireView().findViewById<TextView>(R.id.textExpTab).isSelected = false
            checkInc = true
            setColorText()
            setCurrentGraph()
        }

        //支出ボタンのリスナー
        requireView().findViewById<TextView>(R.id.textExpTab).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textIncTab).isSelected = false
            requireView().findViewById<TextView>(R.id.textExpTab).isSelected = true
            checkInc = false

            // Mirrors setColorText with the colors swapped: the income tab turns gray and the
            // expense tab takes the highlight color.
            requireView().findViewById<TextView>(R.id.textIncTab).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorGraycbcbcb
                )
            )
            requireView().findViewById<TextView>(R.id.textExpTab).setTextColor(
                if (themeType != 12) {
                    getColorPrimary(requireContext())
                } else {
                    ContextCompat.getColor(requireContext(), R.color.blue1face5)
                }
            )
            setCurrentGraph()
        }

              // 表示内容を設定

        val calendar: Calendar = Utils.getNow()
        // Starts from now, adjusted by setCurrentMonthWithSetting; a stored report_last_ym value
        // then overrides it.
        context?.let { setCurrentMonthWithSetting(calendar, it) }

        val appPref = AppPref(activity)
        // The current time is the default, and the key is deleted right after reading, so a later
        // fresh open starts from now.
        calendar.timeInMillis = appPref.read("report_last_ym", calendar.time.time)
        appPref.delete("report_last_ym")

        // Only the income branch recolors the tabs; the expense state keeps the colors from the
        // layout or from onViewCreated.
        if (checkInc) {
            requireView().findViewById<TextView>(R.id.textIncTab).isSelected = true
            requireView().findViewById<TextView>(R.id.textExpTab).isSelected = false
            setColorText()
        } else {
            requireView().findViewById<TextView>(R.id.textIncTab).isSelected = false
            requireView().findViewById<TextView>(R.id.textExpTab).isSelected = true
        }

        // The date view runs first, because the summary and the graph both derive their range from
        // the mCurrentDate it sets.
        setCurrentDateView(calendar)
        setSummaryView()
        setCurrentGraph()

        // 年別・全期間の場合はツールバーを表示する
        if (mType != TYPE_REPORT) {
            setHasOptionsMenu(true)
            (activity as AppCompatActivity).setSupportActionBar(
                requireView().findViewById(R.id.toolbar)
            )
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            // All-time hides the period navigation because its range ignores the date; both
            // non-monthly types hide the summary and carry-over rows.
            requireView().findViewById<LinearLayout>(R.id.layoutDate).visibility =
                if (mType == TYPE_BY_ALL) View.GONE else View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutSummary1).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutSummary2).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutLastMonthBalance).visibility =
                View.GONE
            (activity as? MainActivity)?.showBottomNavigation(false)
            requireView().findViewById<Toolbar>(R.id.toolbar).title =
                getString(if (mType == TYPE_BY_YEAR) R.string.others_title_year_category_report else R.string.transactionSearchAllTimeSearchTitle)
        }

        // アイコンカラーをセット
        context?.let {
            val iconColor = it.getColorIcon()
            requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(
                iconColor,
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Passed to the period helpers as their last argument: 0 for the monthly report and 1
     * otherwise.
     */
    private fun getDistanceOfYear(): Int {
        return if (mType == TYPE_REPORT) 0 else 1
    }

    internal fun setCurrentDateView(cal: Calendar) {
        context ?: return
        // Writes into the existing Date rather than replacing it, so every holder of mCurrentDate
        // sees the new period.
        mCurrentDate.time = cal.timeInMillis

        val startToEnd = getTextRangeOfPeriodTime(requireContext(), null, cal, getDistanceOfYear())

        requireView().findViewById<TextView>(R.id.textCurrentPeriod).text = "($startToEnd)"

        // Non-monthly types label the period by the calendar's year; the monthly type formats
        // mCurrentDate with month_format.
        var textCurrentMonth: String = if (mType != TYPE_REPORT){
            getString(R.string.year_report_title, cal.get(Calendar.YEAR))
        } else {
            Utils.toDateStr(requireContext(), mCurrentDate,getString(R.string.month_format))
        }
        // 現在月の文字列を設定
        requireView().findViewById<TextView>(R.id.textCurrentMonth).text = textCurrentMonth
    }

    internal fun setSummaryView() {
        context ?: return

        // Refreshes fromTS and toTS from mCurrentDate before any sums are taken.
        getStartAndToTs()
        // Type 0 is summed as expenses and type 1 as income, which matches the tab mapping in
        // getDataInPeriod.
        val expenses = Utils.getSumAmount(requireContext(), 0, fromTS, toTS)
        requireView().findViewById<TextView>(R.id.textExpenses).text =
            PREFIX_MINUS + getNumberFormatCurrency(requireContext(), expenses)

        val income = Utils.getSumAmount(requireContext(), 1, fromTS, toTS)
        requireView().findViewById<TextView>(R.id.textIncome).text =
            PREFIX_PLUS + getNumberFormatCurrency(requireContext(), income)

        // Balance is income minus expenses. For example, 5000 income and 7000 expenses gives
        // -2000, which is shown without the "+" prefix; zero or more gets "+ " with a space.
        val balance = income - expenses
        if (balance >= 0) {
            requireView().findViewById<TextView>(R.id.textBalance).text =
                "$PREFIX_PLUS ${getNumberFormatCurrency(requireContext(), balance)}"
        } else {
            requireView().findViewById<TextView>(R.id.textBalance).text =
                getNumberFormatCurrency(requireContext(), balance)
        }

        // 繰越
        if (Utils.loadSetting(activity, "disp_carryover") == 1) {
            // With the carry-over setting on, the carry row is shown in every type except
            // TYPE_BY_YEAR.
            if (mType != TYPE_BY_YEAR)
                requireView().findViewById<LinearLayout>(R.id.layoutLastMonthBalance).visibility =
                    View.VISIBLE
            else
                requireView().findViewById<LinearLayout>(R.id.layoutLastMonthBalance).visibility =
                    View.GONE

            // 表示期間より前の収支を取得
            val cal = Calendar.getInstance()
            // Ends the earlier range one millisecond before fromTS, because BETWEEN is inclusive.
            // For example, fromTS 1000 sums 0..999; with fromTS 0 the range is 0..-1.
            cal.timeInMillis = fromTS
            cal.add(Calendar.MILLISECOND, -1)
            val lastExpenses = Utils.getSumAmount(requireContext(), 0, 0L, cal.time.time)
            val lastIncome = Utils.getSumAmount(requireContext(), 1, 0L, cal.time.time)

            // 前月残高
            val beforeAmount =
                lastIncome + (Utils.loadSetting(activity, "initial_balance") as Long) - lastExpenses
            if (beforeAmount >= 0) {
                requireView().findViewById<TextView>(R.id.textCarry).text =
                    "$PREFIX_PLUS${getNumberFormatCurrency(requireContext(), beforeAmount)}"
            } else {
                requireView().findViewById<TextView>(R.id.textCarry).text =
                    getNumberFormatCurrency(requireContext(), beforeAmount)
            }

            // 合計
            val total = balance + beforeAmount
            if (total >= 0) {
                requireView().findViewById<TextView>(R.id.textTotal).text =
                    "$PREFIX_PLUS${getNumberFormatCurrency(requireContext(), total)}"
            } else {
                requireView().findViewById<TextView>(R.id.textTotal).text =
                    getNumberFormatCurrency(requireContext(), total)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutLastMonthBalance).visibility =
                View.GONE
        }
    }

    /**
     * Sets fromTS to the first key and toTS to the first value of the map from rangeOfPeriodTime
     * for mCurrentDate. If that map is empty, both fall back to 0. TYPE_BY_ALL ignores the map and
     * uses 0 to Long.MAX_VALUE. Without a context, the previous values are kept.
     */
    private fun getStartAndToTs() {
        val cal = Calendar.getInstance()
        cal.time = mCurrentDate

        context ?: return

        val rangeTime = rangeOfPeriodTime(requireContext(), null, cal, getDistanceOfYear())
        fromTS = if (mType == TYPE_BY_ALL) 0 else rangeTime.keys.firstOrNull() ?: 0
        toTS = if (mType == TYPE_BY_ALL) Long.MAX_VALUE else rangeTime.values.firstOrNull() ?: 0

    }

    // 表示月が変わった時などに呼ぶことで、グラフ表示を行う
    internal fun setCurrentGraph() {
        context ?: return

        // The fields set here are also what onItemClick passes on, so a category tap uses the
        // range of the graph last drawn.
        getStartAndToTs()

        val dataCategory = ArrayList<DataDailyData>()
        val terms = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()

        // Fills three lists in step, one item per query row in query order, so index i refers to
        // the same category in each.
        getDataInPeriod(fromTS, toTS, dataCategory, terms, colors)

        // For amount order, the category list is sorted by amount, highest first. Each PieEntry is
        // paired with its color in a map and both are rebuilt by slice value, so colors stay
        // matched. For example, (300, red) and (900, blue) become (900, blue) then (300, red).
        if (Utils.loadSetting(activity, "display_order_graph") == DataSetting.DISPLAY_ORDER_GRAPH_AMOUNT) {

            val sortListDataCategory = dataCategory.sortedByDescending { it.amount }
            dataCategory.clear()
            sortListDataCategory.forEach { dataCategory.add(it) }

            val map = HashMap<PieEntry, Int>()

            for (i in terms.indices) {
                map[terms[i]] = colors[i]
            }

            val newMap = map.entries.sortedByDescending { it.key.y }
            colors.clear()
            terms.clear()

            for (item in newMap) {
                colors.add(item.value)
                terms.add(item.key)
            }
        } else {
            // For index order, only the category list is sorted by the category _index; the pie
            // keeps the query's row order.
            val sortListDataCategory = dataCategory.sortedBy { it.index }
            dataCategory.clear()
            sortListDataCategory.forEach { dataCategory.add(it) }
        }

        // With no rows, the empty message replaces the chart.
        if (terms.size == 0) {
            requireView().findViewById<TextView>(R.id.textEmpty).visibility = View.VISIBLE
            requireView().findViewById<PieChart>(R.id.chartView).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.textEmpty).visibility = View.GONE
            requireView().findViewById<PieChart>(R.id.chartView).visibility = View.VISIBLE
        }

        // Slices are shown as percentages of their total, with the legend at the left.
        requireView().findViewById<PieChart>(R.id.chartView).setUsePercentValues(true)
        requireView().findViewById<PieChart>(R.id.chartView).description.text = ""
        requireView().findViewById<PieChart>(R.id.chartView).legend.horizontalAlignment =
            Legend.LegendHorizontalAlignment.LEFT
        // One TypedValue is reused: colorBack becomes the hole color, then fontPrimary becomes the
        // legend text color.
        val ta = TypedValue()
        requireActivity().theme.resolveAttribute(R.attr.colorBack, ta, true)
        val backgroundColor = ta.data
        requireView().findViewById<PieChart>(R.id.chartView).setHoleColor(backgroundColor)
        requireActivity().theme.resolveAttribute(R.attr.fontPrimary, ta, true)
        val fontPrimaryColor = ta.data

        requireView().findViewById<PieChart>(R.id.chartView).legend.textColor = fontPrimaryColor
        requireView().findViewById<PieChart>(R.id.chartView).legend.setWordWrapEnabled(true)
        val dataSet = PieDataSet(terms, "")
        dataSet.colors = colors
        dataSet.setDrawValues(true)

        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        // Setting this on PieData turns value drawing off for its data set again, so the slice
        // labels stay hidden and the formatter, size and color below do not show.
        data.setDrawValues(false)
        data.setValueTextSize(20f)
        data.setValueTextColor(0xFFFFFFFF.toInt())
        // Clears the chart before assigning the new data.
        requireView().findViewById<PieChart>(R.id.chartView).clear()
        requireView().findViewById<PieChart>(R.id.chartView).data = data

        // Builds a new adapter on each refresh, with this fragment handling row clicks.
        val adapter = CategoryListAdapter(context!!, this, dataCategory)
        requireView().findViewById<RecyclerView>(R.id.recyclerCategory).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerCategory).layoutManager =
            LinearLayoutManager(activity)
        // RecyclerView自体のネストスクロールを無効化
        requireView().findViewById<RecyclerView>(R.id.recyclerCategory).isNestedScrollingEnabled =
            false
    }

    /**
     * Binds the type, start and end to the SQL. The default query sums amounts per category and
     * joins each category's name, color and _index. For each row it appends a PieEntry, a
     * DataDailyData and a color to whichever lists are not null. Exceptions are printed and
     * swallowed, which can leave the lists partly filled. The cursor and the database are closed
     * in finally.
     */
    private fun getDataInPeriod(
        startTs: Long,
        finishTs: Long,
        dataCategory: ArrayList<DataDailyData>?,
        terms: ArrayList<PieEntry>?,
        colors: ArrayList<Int>?,
        query: String? = null
    ) {
        var cursorHammer: Cursor? = null
        val da = DBADailyDatas(context)
        try {
            // The type comes from the income tab's selected state in the view, not from checkInc:
            // selected means 1, otherwise 0.
            val type: Int = if (requireView().findViewById<TextView>(R.id.textIncTab).isSelected) 1 else 0
            da.readDataBase()
            var q: String =
                query ?: "SELECT c.name, SUM(amount) amount, d.category_id, c.color, c._index, c.created_at, c.updated_at, d.input_date  FROM daily_datas d  LEFT JOIN categories c ON c.id = d.category_id  WHERE d.type = ? and d.input_date between ? and ? GROUP BY d.category_id"
            val ary = arrayOf(type.toString(), startTs.toString(), finishTs.toString())
            cursorHammer = da.queryCursor(q, ary)
            if (cursorHammer != null) {
                // KEY_CATEGORY_EDITED holds a JSON array of category id strings; the default "[]"
                // gives an empty list.
                val strCategoryEdited = PrefUtils.getInstance(requireContext()).getValue(
                    "KEY_CATEGORY_EDITED",
                    "[]"
                )
                val listCategoryEdited =
                    Gson().fromJson(strCategoryEdited, ArrayList::class.java) as ArrayList<String>
                while (cursorHammer.moveToNext()) {
                    // A row whose joined category name is null or empty is labeled with
                    // R.string.none.
                    if (TextUtils.isEmpty(cursorHammer.getString(0))) {
                        terms?.add(PieEntry(cursorHammer.getFloat(1), resources.getString(R.string.none)))
                    } else {
                        // Category ids 1 to 17 not in the edited list use the localized
                        // key_category_default names at index id - 1, so id 3 reads element 2;
                        // other ids use the stored name.
                        val category =
                            if (cursorHammer.getInt(2) in 1..17 && !listCategoryEdited.contains(
                                    cursorHammer.getInt(2).toString()
                                )
                            ) {
                                resources.getStringArray(R.array.key_category_default)[cursorHammer.getInt(
                                    2
                                ) - 1]
                            } else {
                                cursorHammer.getString(0)
                            }
                        terms?.add(PieEntry(cursorHammer.getFloat(1), category))
                    }
                    val dataCategoryTemp = DataDailyData().apply {
                        this.type = type
                        // The amount is read as a Long here, while the PieEntry reads the same
                        // column as a Float.
                        this.amount = cursorHammer.getLong(1)
                        this.categoryId = cursorHammer.getInt(2)
                        this.index = cursorHammer.getInt(4)
                        // The default query reads column 7, d.input_date; any custom query reads
                        // column 1 instead.
                        this.inputDate = cursorHammer.getLong(if (query.isNullOrEmpty()) 7 else 1)
                    }
                    dataCategory?.add(dataCategoryTemp)
                    // A stored color string goes through Color.parseColor; a null color uses the
                    // fixed default below.
                    val color = cursorHammer.getString(3)
                    if (color != null) {
                        colors?.add(Color.parseColor(color))
                    } else {
                        colors?.add(Color.parseColor("#ff8204")) // デフォルトカラー
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursorHammer?.close()
            da.closeDataBase()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_report, container, false)

    // テーマ設定とスワイプによる月切り替えを設定する
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The setting is cast to Int; theme 12 gets its own tab borders and a blue expense-tab
        // text color.
        themeType = Utils.loadSetting(context, "theme_setting") as Int
        if (themeType == 12) {
            requireView().findViewById<TextView>(R.id.textIncTab).setBackgroundResource(R.drawable.item_report_tabtext_border_theme_black)
            requireView().findViewById<TextView>(R.id.textExpTab).setBackgroundResource(R.drawable.item_report_tabtext_border_theme_black)
            requireView().findViewById<TextView>(R.id.textExpTab).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1face5))
        }

        // Touch events on the content layout feed the gesture detector, which records the
        // horizontal movement in mDistanceX.
        mGestureDetector = GestureDetector(context, mOnGestureListener)
        requireView().findViewById<LinearLayout>(R.id.content)
            .setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_CANCEL -> {
                        changeMonth()
                    }
                    MotionEvent.ACTION_DOWN -> {
                        // Each new touch starts from zero, so movement from an earlier gesture
                        // cannot change the period.
                        mDistanceX = 0f
                    }
                    MotionEvent.ACTION_UP -> {
                        // changeMonth runs before the same event reaches the detector, so on
                        // release it sees the last onScroll value; a fling recorded by this event
                        // stays until the next ACTION_DOWN.
                        changeMonth()
                    }
                }
                mGestureDetector?.onTouchEvent(event) ?: false
            }
    }

    private val mOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Stores the horizontal fling velocity; returning false leaves the event unconsumed.
            mDistanceX = velocityX
            return false
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceX is the previous X minus the current X, so dragging left is positive. For
            // example, a 15 px step leftward exceeds 10 and selects the next period.
            mDistanceX = distanceX
            return false
        }
    }

    /**
     * Last horizontal scroll distance or fling velocity, read and reset by changeMonth.
     */
    var mDistanceX: Float = 0f

    /**
     * Clicks the next arrow above +10 or the previous arrow below -10, so a swipe runs the same
     * full refresh as a tap, then resets the value.
     */
    private fun changeMonth() {
        if (mDistanceX > SCROLL_THRESHOLD_VELOCITY) {
            requireView().findViewById<ImageView>(R.id.imageNextMonth).performClick()
        } else if (mDistanceX < -SCROLL_THRESHOLD_VELOCITY) {
            requireView().findViewById<ImageView>(R.id.imagePrevMonth).performClick()
        }
        mDistanceX = 0f
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the currency unit labels on every resume, then resumes the ad view and runs
        // the ad check.
        setUnitCurrency()

        mAdmobView?.resume()

        checkShowAd()
    }

    /**
     * Writes the same unit string into the five summary unit labels.
     */
    private fun setUnitCurrency() {
        // 通貨単位を設定
        context?.let {
            requireView().findViewById<TextView>(R.id.txtUnitExpenses).text = it.getUnitCurrency()
            requireView().findViewById<TextView>(R.id.txtUnitIncome).text = it.getUnitCurrency()
            requireView().findViewById<TextView>(R.id.txtUnitBalance).text = it.getUnitCurrency()
            requireView().findViewById<TextView>(R.id.txtUnitCarry).text = it.getUnitCurrency()
            requireView().findViewById<TextView>(R.id.txtUnitTotal).text = it.getUnitCurrency()
        }
    }

    override fun onPause() {
        super.onPause()
        mAdmobView?.pause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only the yearly report inflates the year menu and tints its change-year icon and the
        // navigation icon.
        if (mType == TYPE_BY_YEAR) {
            inflater.inflate(R.menu.menu_year_report, menu)

            // アイコンの色を変更
            val menuItem = menu.findItem(R.id.action_change_year)
            context?.let {
                val color = it.getColorIcon()
                menuItem.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }

            // ナビゲーションアイコンの色を変更
            context?.let {
                val iconColor = it.getColorIcon()
                requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(
                    iconColor,
                    PorterDuff.Mode.SRC_IN
                )
            }

            super.onCreateOptionsMenu(menu, inflater)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Home goes back through MainActivity.backScreen, and change-year opens the year dialog; both
     * then fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 戻るボタンで前の画面に戻る
        if (item.itemId == android.R.id.home) {
            (activity as MainActivity).backScreen()
        } else if (item.itemId == R.id.action_change_year) {
            showYearSelectDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    // 年選択ダイアログを表示
    internal fun showYearSelectDialog() {
        // 全期間のデータを読み出し、データのある年を取り出す
        val listData: ArrayList<DataDailyData> = ArrayList()
        // Reads every transaction of the selected tab's type over the full range, ordered by input
        // date, to find which years have data.
        val query =
            "SELECT d.*, c.name, c.color FROM daily_datas d " + "LEFT JOIN categories c ON c.id = d.category_id " + " WHERE d.type = ? and d.input_date between ? and ? ORDER BY input_date ASC"
        getDataInPeriod(
            0,
            Long.MAX_VALUE,
            listData,
            null,
            null,
            query
        )
        // A year is tested only the first time its calendar year appears.
        val cal = Calendar.getInstance()
        val uniqueYearList = ArrayList<Int>()
        listData.forEach {
            cal.timeInMillis = it.inputDate

            if (!uniqueYearList.contains(cal.get(Calendar.YEAR))) {
                // The year range containing the transaction is computed. If the transaction falls
                // inside [fromTS, toTS), its calendar year is listed; otherwise the year before is
                // listed. For example, a 2024 transaction that falls before its computed range
                // adds 2023.
                val rangeTime = context?.let { c ->
                    rangeOfPeriodTime(
                        c,
                        null,
                        cal.clone() as Calendar,
                        1
                    )
                }
                // These locals shadow the fromTS and toTS fields, so the displayed period is not
                // changed.
                val fromTS = rangeTime?.keys?.firstOrNull() ?: 0
                val toTS = rangeTime?.values?.firstOrNull() ?: 0

                uniqueYearList.add(cal.get(Calendar.YEAR) - if (fromTS <= it.inputDate && toTS > it.inputDate) 0 else 1)
            }
        }

        // distinct() removes years that were added twice; the other arguments are passed as they
        // stand.
        val listDialog = ListDialogFragment.getInstance(
            "",
            7,
            uniqueYearList.distinct().toIntArray()
        )
        listDialog.setOnSelectedListener(object : ListDialogFragment.SelectedListener {
            // The chosen item's id is set as the year of a copy of mCurrentDate, then the full
            // refresh runs and the toolbar title is set to the yearly report title.
            override fun onItemSelected(item: ListDialogFragment.Item) {
                val instance = Calendar.getInstance()
                instance.time = mCurrentDate
                instance.set(Calendar.YEAR, item.id)
                setCurrentDateView(instance)
                setSummaryView()
                setCurrentGraph()
                requireView().findViewById<Toolbar>(R.id.toolbar).title =
                    getString(R.string.others_title_year_category_report)
            }
        })
        listDialog.show(childFragmentManager, "dialog")
    }

    /**
     * Highlights the income tab and grays the expense tab; theme 12 uses blue1face5 in place of
     * the primary color.
     */
    fun setColorText(){
        val color: Int
        if (themeType != 12) {
            color = getColorPrimary(requireContext())
        } else {
            color = ContextCompat.getColor(requireContext(),R.color.blue1face5)
        }
        requireView().findViewById<TextView>(R.id.textIncTab)
            .setTextColor(color)
        requireView().findViewById<TextView>(R.id.textExpTab).setTextColor(
            ContextCompat.getColor(requireContext(), R.color.colorGraycbcbcb))
    }

}
