/*
 * Draws a month grid for a date range and reports taps, long presses and swipes on its cells. The
 * constructor builds a header row and six week rows of seven DateView cells once. setCalendarRange
 * then sets the first weekday, relabels the header and calls renderMonth, which walks 42
 * consecutive days and sets each cell's number, color, date, "MMdd" tag and touch listener.
 * setAmounts reads those tags to show per-day expense and income, so it has to follow a render.
 * Each cell's DateTouchListener feeds a GestureDetector whose callbacks go to onDateClicked or the
 * CalendarListener, while selectedTag and todayTag track the highlighted cells between taps.
 */
package com.fenbevik.obvito.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.formatDate
import com.fenbevik.obvito.arch.extensions.getAppLocale
import com.fenbevik.obvito.arch.extensions.getHolidays
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.isDarkTheme
import com.fenbevik.obvito.arch.extensions.resetToDayBoundary
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs
import model.AmountType
import model.AppLanguage
import preferences.PreferenceStore
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.color as ColorRes
import com.fenbevik.obvito.R.dimen as DimenRes
import com.fenbevik.obvito.R.drawable as DrawableRes
import com.fenbevik.obvito.R.styleable as Styleable
import app.dialogs.AppUtils

/**
 * Month calendar view
 */
class CalendarView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * A fixed 6 x 7 grid of 42 cells covers any month, since 31 days starting in the last column
     * span 1 + 30 days, which fills 1 + 4 full weeks + 2 more days, six rows in all.
     */
    companion object {
        private const val NUM_OF_DATE_IN_A_WEEK = 7
        private const val NUM_OF_WEEKS_IN_A_MONTH = 6
    }

    /**
     * rangeStart is inclusive and rangeEnd exclusive in renderMonth's test; rangeStart also picks
     * the month that is drawn.
     */
    private var rangeStart = Calendar.getInstance()
    private var rangeEnd = Calendar.getInstance()

    // 1 to 7: 1 = Sunday, 2 = Monday...7 = Saturday
    private var firstDayOfWeek = Calendar.SUNDAY
    /**
     * Used only for in-range cells that are neither a holiday nor a weekend day; the styled
     * attribute can replace this default.
     */
    private var baseTextColor = Color.BLACK

    // instances of each view
    private var headerRow: LinearLayout? = null
    /**
     * Six rows in top-to-bottom order; renderMonth, setAmounts and onDateClicked index them
     * directly and cast every child to DateView.
     */
    private val weekRows = ArrayList<LinearLayout>()

    // tags of the selected date and of today
    private var selectedTag = ""
    /**
     * Both hold cell tags; "" means no cell is recorded yet.
     */
    private var todayTag = ""

    /**
     * Each value equals its key, so renderMonth only tests whether a date string is present.
     */
    private var holidays: Map<String, String>? = emptyMap()

    private var themeSetting = AppUtils.getSetting(this.context, "theme_setting") as Int

    // interface listeners
    private var listener: CalendarListener? = null

    init {
        // The header is added before the week rows, so it becomes the first child and sits on top
        // of the vertical layout.
        orientation = VERTICAL

        // declare a style title to get custom style added as xml in the views as a property
        val styledAttributes = context.theme.obtainStyledAttributes(attrs, Styleable.CalendarView, 0, 0)

        try {
            baseTextColor =  styledAttributes.getColor(
                Styleable.CalendarView_baseTextColor,
                baseTextColor)
        } finally {
            // Recycling in finally returns the TypedArray even if reading the color throws.
            styledAttributes.recycle()
        }

        // build the header and the date cells
        buildHeaderRow(context)
        buildWeekRows(context)

        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        // get saved holiday list
        holidays = context.getHolidays().associate { it.date to it.date }
    }

    /**
     * Build the rows in which the date cells are set
     */
    private fun buildWeekRows(context: Context) {
        // Every row gets seven equal-weight cells; all of them are created here and only reused by
        // later renders.
        for (i in 0 until NUM_OF_WEEKS_IN_A_MONTH) {
            val weekRow = LinearLayout(context)

            weekRows.add(weekRow)

            for (j in 0 until NUM_OF_DATE_IN_A_WEEK) {
                val dateView = DateView(context)

                dateView.gravity = Gravity.END or Gravity.TOP

                // Zero width with weight 1 splits each row into seven equal columns.
                val dateParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                dateParams.weight = 1f

                // avoid the bottom border of the calendar from overlapping
                if (i != NUM_OF_WEEKS_IN_A_MONTH - 1) {
                    // The -1 margin makes adjacent cell borders overlap by one pixel instead of
                    // doubling. The last row keeps its margin so the outer bottom border stays
                    // visible.
                    dateParams.bottomMargin = -1
                }

                weekRow.addView(dateView, dateParams)
            }
            val rowParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(weekRow, rowParams)
        }
    }

    /**
     * Build the row with the name of the days of the week
     * MON TUE ...
     */
    private fun buildHeaderRow(context: Context) {
        // The seven labels are created without text; updateWeekdayLabels fills in the names and
        // colors once a range is set.
        headerRow = LinearLayout(context)

        val weekdayCalendar = Calendar.getInstance()
        weekdayCalendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek)   // starting from 1

        for (i in 0 until NUM_OF_DATE_IN_A_WEEK) {
            val textView = TextView(context)
            textView.gravity = Gravity.CENTER
            // getDimension returns pixels, so the size is applied with the pixel unit to avoid
            // scaling it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(DimenRes.calendar_header_text_size))
            textView.setTypeface(null, Typeface.BOLD)
            textView.background = ContextCompat.getDrawable(context, DrawableRes.titleCellBorder)
            textView.setPadding(0, 1, 0, 1)

            val dateParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            dateParams.weight = 1f
            headerRow?.addView(textView, dateParams)

            // increase index
            weekdayCalendar.add(Calendar.DATE, 1)
        }
        headerRow?.setBackgroundColor(context.getThemeColor(AttrRes.titleBackgroundColor))

        addView(headerRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * @return number of days from the first day of the week to the given date
     */
    private fun getDayOffset(cell: Calendar): Int {
        // 1 for Sunday...
        val dayOfWeek = cell.get(Calendar.DAY_OF_WEEK)
        // Returns 0..6. A negative difference wraps by 7. With firstDayOfWeek MONDAY (2) and a
        // Sunday (1), the offset is 1 - 2 + 7 = 6, so Sunday lands in the last column.
        return if (firstDayOfWeek > dayOfWeek) {
            dayOfWeek - firstDayOfWeek + 7
        } else {
            dayOfWeek - firstDayOfWeek
        }
    }

    /**
     * Takes a 1-based month. clear() drops the current time fields before the date is set.
     */
    private fun createCalendar(year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar.getInstance()
        calendar.clear()
        // month starts from 1 here, Calendar.MONTH from 0
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        calendar.set(Calendar.HOUR, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Fills all 42 cells starting from the week that contains the given date. It also rewrites
     * todayTag and selectedTag when today falls inside the grid.
     */
    private fun renderMonth(year: Int, month: Int, day: Int) {

        // calculate calendar that indicates first day on the page
        val calendar = createCalendar(year, month, day)
        // The cell calendar and today go through the same reset, so the equality test for today
        // compares like values.
        calendar.resetToDayBoundary(false)
        // get today
        val today = Calendar.getInstance()
        today.resetToDayBoundary(false)

        // offset for first row
        val offset = getDayOffset(calendar)

        // move back to the first date displayed in the first row
        calendar.add(Calendar.DATE, -offset)

        // Walks 42 consecutive days. If rangeStart is a Wednesday and firstDayOfWeek is Sunday,
        // the offset is 3, so the first cell shows the Sunday three days earlier.
        for (row in 0 until NUM_OF_WEEKS_IN_A_MONTH) {

            // get each row set
            val weekRow = weekRows[row]
            weekRow.setBackgroundColor(0)

            // hide the row when both its first and last dates are out of range
            var shouldInvisible = false
            // A row is hidden only when both its first and last cells are outside the range. A row
            // with any in-range day at either end stays visible.
            var shouldInvisible2 = false
            for (i in 0 until NUM_OF_DATE_IN_A_WEEK) {
                val dateView = weekRow.getChildAt(i) as DateView

                dateView.setTypeface(Typeface.DEFAULT)

                val dateInMillis = calendar.timeInMillis

                // set font color and background color
                dateView.isSelected = false

                // decide whether the date is within the range
                val shouldResetTextColor = rangeStart.timeInMillis <= dateInMillis && dateInMillis < rangeEnd.timeInMillis
                // The range check decides both the enabled look and whether taps on this cell
                // reach the listener. A date equal to rangeEnd counts as outside.
                dateView.setEnabledViews(shouldResetTextColor)

                // "%2d" pads one-digit days with a leading space, so 5 renders as " 5" and lines
                // up with "15".
                val cellText = String.format("%2d", calendar.get(Calendar.DAY_OF_MONTH))
                dateView.setText(cellText)
                // Cells are matched by this tag in onDateClicked, and setAmounts uses it as the
                // key into the amount maps.
                val tag = AppUtils.formatDateFromMillis(context, dateInMillis, "MMdd")
                dateView.tag = tag

                if (i == 0) {
                    shouldInvisible = !shouldResetTextColor
                } else if (i == 6) {
                    shouldInvisible2 = !shouldResetTextColor
                }

                // The stored millis are what taps report, so callbacks do not have to parse the
                // displayed text.
                dateView.setDate(dateInMillis)

                // color of text in calendar
                val textColor: Int =
                    if (shouldResetTextColor) {
                        // holidays in Japan
                        if (context.getAppLocale().country == AppLanguage.JP.countryCode
                            && holidays?.get(calendar.formatDate()) != null) {
                            // A holiday in the Japanese locale is tested before the weekday
                            // checks, so a holiday falling on a Saturday gets this color rather
                            // than blue.
                            ContextCompat.getColor(context, ColorRes.colorTextEnabledRedDark)
                        }
                        // if valid, change to particular color
                        else if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
                            // 7 and 1 are Calendar.SATURDAY and Calendar.SUNDAY.
                            ContextCompat.getColor(context, ColorRes.colorTextEnabledBlue)
                        } else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                            ContextCompat.getColor(context, ColorRes.colorTextEnabledRed)
                        } else {
                            // else, remains default
                            baseTextColor
                        }
                    } else {
                        // holidays in Japan
                        if (context.getAppLocale().country == AppLanguage.JP.countryCode
                            && holidays?.get(calendar.formatDate()) != null) {
                            // Out-of-range cells use the same holiday, Saturday, Sunday and
                            // default order, with each color chosen separately for dark and light
                            // themes.
                            if (context.isDarkTheme(null)) {
                                ContextCompat.getColor(context, ColorRes.colorTextDisabledHolidayDark)
                            } else {
                                ContextCompat.getColor(context, ColorRes.colorTextDisabledHolidayLight)
                            }
                        }
                        // if valid, change to particular color
                        else if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
                            if (context.isDarkTheme(null)) {
                                ContextCompat.getColor(context, ColorRes.colorTextDisabledBlueDark)
                            } else {
                                ContextCompat.getColor(context, ColorRes.colorTextDisabledBlueLight)
                            }
                        } else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                            if (context.isDarkTheme(null)) {
                                ContextCompat.getColor(context, ColorRes.colorTextDisabledRedDark)
                            } else {
                                ContextCompat.getColor(context, ColorRes.colorTextDisabledRedLight)
                            }
                        } else {
                            if (context.isDarkTheme(null)) {
                                ContextCompat.getColor(context, ColorRes.colorTextDisabledDark)
                            } else {
                                ContextCompat.getColor(context, ColorRes.colorTextDisabledLight)
                            }
                        }
                    }
                dateView.setTextColor(textColor)

                // A new listener is created on every render, capturing this render's enabled state
                // and tag for the cell.
                val touchListener = DateTouchListener(this, shouldResetTextColor, dateView, tag)
                dateView.setOnTouchListener(touchListener)

                // modify look of today's box
                if (calendar.timeInMillis == today.timeInMillis) {
                    // Today is drawn selected and bold, and becomes the selection. If today is not
                    // among the 42 days, both tags keep their earlier values.
                    dateView.isSelected = true
                    dateView.setTypeface(Typeface.DEFAULT_BOLD)
                    todayTag = dateView.tag as String
                    // record today as select date
                    selectedTag = dateView.tag as String
                }
                // increase calendar by 1 day
                calendar.add(Calendar.DATE, 1)

            }
            // GONE also removes the row's height, so the view shrinks when a week lies wholly
            // outside the range at both ends.
            if (shouldInvisible && shouldInvisible2) {
                weekRow.visibility = View.GONE
            } else {
                weekRow.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Taps on out-of-range cells, or taps with no listener set, change nothing.
     */
    private fun onDateClicked(validDate: Boolean, dateView: DateView, tag: String, isDoubleTap: Boolean) {
        if (listener != null && validDate) {
            // fire date click event
            // return the value by getting the date from the set attribute because the name of the button and the date are different.
            val date = Calendar.getInstance()
            date.timeInMillis = dateView.getDate()

            val year = date.get(Calendar.YEAR)
            // Calendar.MONTH is 0-based, so a tap on a March date reports month 2.
            val month = date.get(Calendar.MONTH)
            val day = date.get(Calendar.DAY_OF_MONTH)

            // The finally block moves the highlight even if the listener throws; the exception
            // still propagates to onTouch, which logs it.
            try {
                if (isDoubleTap) {
                    listener?.onDateDoubleTap(year, month, day)
                } else {
                    listener?.onDateSingleTap(year, month, day)
                }
            } finally {
                // highlight the tapped cell and clear the previously selected one
                var tagTmp = ""
                // Selects the cell whose tag matches the tap and clears the previously selected
                // cell. If no tag matches, selectedTag becomes "".
                for (i in 0 until NUM_OF_WEEKS_IN_A_MONTH) {
                    val week = weekRows[i]
                    for (j in 0 until NUM_OF_DATE_IN_A_WEEK) {
                        val tmpCell = week.getChildAt(j) as DateView
                        val defaultTag = tmpCell.tag as String

                        // select the tapped cell
                        if (tag == defaultTag) {
                            tmpCell.isSelected = true
                            tmpCell.setTypeface(Typeface.DEFAULT_BOLD)
                            tagTmp = defaultTag
                        }
                        // if cell is the previously selected one
                        else if (defaultTag == selectedTag) {
                            tmpCell.isSelected = false

                            // Today keeps its bold face even after losing the selection.
                            if (defaultTag != todayTag) {
                                tmpCell.setTypeface(Typeface.DEFAULT)
                            }
                        }
                    }
                }
                selectedTag = tagTmp
            }
        }
    }

    /**
     * Sets the range and first weekday, then redraws the header and the grid. Callers should apply
     * amounts again afterwards.
     */
    fun setCalendarRange(startCalendar: Calendar, endCalendar: Calendar, day: Int) {
        // 1 = sunday, 7 = saturday
        firstDayOfWeek = when (day) {
            // Values 1..6 map to Monday..Saturday, and any other value, such as 0 or 7, maps to
            // Sunday.
            1 -> Calendar.MONDAY
            2 -> Calendar.TUESDAY
            3 -> Calendar.WEDNESDAY
            4 -> Calendar.THURSDAY
            5 -> Calendar.FRIDAY
            6 -> Calendar.SATURDAY
            else -> Calendar.SUNDAY
        }

        // store values
        rangeStart = startCalendar.clone() as Calendar
        // Both calendars are cloned, so later changes the caller makes to its own instances do not
        // shift the range.
        rangeEnd = endCalendar.clone() as Calendar

        // The month is passed 1-based because createCalendar subtracts 1 again.
        updateWeekdayLabels()
        renderMonth(rangeStart.get(Calendar.YEAR), rangeStart.get(Calendar.MONTH) + 1, rangeStart.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * The maps are keyed by cell tag. It works on the cells as renderMonth last tagged them, so it
     * belongs after setCalendarRange.
     */
    fun setAmounts(exps: HashMap<String, Long>,
                   incs: HashMap<String, Long>,
                   context: Context) {

        // Only the INCOME_AND_EXPENSE ordinal shows two separate lines; any other stored value
        // shows the net amount.
        val calendarSetting = AppUtils.getSetting(context, "amount_calendar") as Int
        for (row in 0 until NUM_OF_WEEKS_IN_A_MONTH) {
            // get each row set
            val week = weekRows[row]
            week.setBackgroundColor(0)

            // all cell in this row
            for (j in 0 until NUM_OF_DATE_IN_A_WEEK) {
                val tmpCell = week.getChildAt(j) as DateView

                // The tag is read with toString(), so a cell without a tag gives "null" rather
                // than an empty key.
                val key = tmpCell.tag.toString()

                // skip cells without a date tag
                if (TextUtils.isEmpty(key)) continue

                if (calendarSetting == AmountType.INCOME_AND_EXPENSE.ordinal) {

                    if (exps.containsKey(key)) {
                        val exp = exps[key] ?: 0L
                        tmpCell.setExp(context.formatCurrency(exp))
                        tmpCell.setVisibleExp(true)
                    } else {
                        tmpCell.setVisibleExp(false)
                    }

                    if (incs.containsKey(key)) {
                        val inc = incs[key] ?: 0L
                        tmpCell.setInc(context.formatCurrency(inc))
                        tmpCell.setVisibleInc(true)
                    } else {
                        tmpCell.setVisibleInc(false)
                    }

                } else {
                    // show the net amount of income and expense in one row
                    if (!exps.containsKey(key) && !incs.containsKey(key)) {
                        // A day with no entry in either map hides both lines.
                        tmpCell.setVisibleInc(false)
                        tmpCell.setVisibleExp(false)
                        continue
                    }

                    // bring both values
                    val exp = exps[key] ?: 0L
                    val inc = incs[key] ?: 0L
                    // With income 3000 and expense 5000, diff is -2000, so the expense line shows
                    // the formatted 2000.
                    val diff = inc - exp
                    val str = context.formatCurrency(abs(diff))
                    // A net of exactly 0 is shown on the income line.
                    if (diff >= 0) {
                        tmpCell.setVisibleExp(false)
                        tmpCell.setVisibleInc(true)
                        tmpCell.setInc(str)
                    } else {
                        tmpCell.setVisibleInc(false)
                        tmpCell.setVisibleExp(true)
                        tmpCell.setExp(str)
                    }
                }
            }
        }
    }

    /**
     * Update the weekday labels of the header
     */
    private fun updateWeekdayLabels() {
        // Only the weekday names are read, so any week works. Setting DAY_OF_WEEK and stepping one
        // day at a time gives the labels in column order, starting from firstDayOfWeek.
        val cal = Calendar.getInstance()
        cal.time = rangeStart.time
        cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek)

        // The stored index selects an AppLanguage entry. A value outside the entries range throws
        // when it is indexed.
        val language = PreferenceStore.getInstance(context).getInt("KEY_LANGUAGE_SETTING", 0)
        // The "E" pattern gives the short weekday name in that language's locale.
        val format = SimpleDateFormat("E", AppLanguage.entries[language].locale)
        for (i in 0 until NUM_OF_DATE_IN_A_WEEK) {
            val textView = headerRow?.getChildAt(i) as? TextView
            textView?.text = format.format(cal.time)

            // style to Sunday/Saturday/default
            val textColor =
                when (cal[Calendar.DAY_OF_WEEK]) {
                    // Header colors follow Calendar.SUNDAY and Calendar.SATURDAY here; they do not
                    // reflect holidays.
                    Calendar.SUNDAY -> ContextCompat.getColor(context, ColorRes.colorTextEnabledRed)
                    Calendar.SATURDAY -> ContextCompat.getColor(context, ColorRes.colorTextEnabledBlue)
                    else -> context.getThemeColor(AttrRes.titleTextColorDefault)
                }
            textView?.setTextColor(textColor)

            // increment index of calendar to get the next date to display
            cal.add(Calendar.DATE, 1)
        }
    }

    /**
     * Passing null stops every tap, long-press and swipe callback.
     */
    fun setCalendarListener(listener: CalendarListener?) {
        this.listener = listener
    }

    /**
     * The month arguments come from Calendar.MONTH and are 0-based.
     */
    interface CalendarListener {
        fun onSwipe(distance: Int)
        fun onDateSingleTap(year: Int, month: Int, day: Int)
        fun onDateDoubleTap(year: Int, month: Int, day: Int)
        fun onDateLongPress(year: Int, monthOfYear: Int, day: Int)
    }

    /**
     * One instance exists per cell, and its gesture detector keeps that cell's enabled state and
     * tag.
     */
    class DateTouchListener(calendarView: CalendarView, isEnabled: Boolean, cell: DateView, tag: String) : View.OnTouchListener {
        // detect gesture event
        private val gestureDetector: GestureDetector = GestureDetector(calendarView.context, DateGestureListener(calendarView, isEnabled, cell, tag, this))

        // one horizontal flick will normally fire multiple onFling events
        private val swipeThreshold = 200

        /**
         * The parameter named context is the owning CalendarView. It is used to reach that view's
         * listener and onDateClicked.
         */
        class DateGestureListener(
            private val context: CalendarView,
            private val isEnabled: Boolean,
            private val cell: DateView,
            private val tag: String,
            private val touchListener: DateTouchListener
        ) : GestureDetector.SimpleOnGestureListener() {

            /**
             * distance is the start x minus the end x, so it is positive when the finger moves
             * left. A move from x 500 to 250 gives 250, which is above 200, so onSwipe(250) fires.
             * Flings of 200 px or less are ignored.
             */
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // prevent null execution
                if (e1 != null) {
                    val distance = e1.x - e2.x

                    if (abs(distance) > touchListener.swipeThreshold) {
                        // indicate user is swiping left or right
                        context.listener?.onSwipe(distance.toInt())
                        return true
                    }
                }
                return false
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // A GestureDetector reports the first tap's up event through onSingleTapUp before
                // it calls onDoubleTap, so a double tap reaches the listener as a single tap
                // followed by a double tap.
                context.onDateClicked(isEnabled, cell, tag, true)
                return super.onDoubleTap(e)
            }

            /**
             * Derives the date the same way as onDateClicked, but the selection highlight stays
             * unchanged.
             */
            override fun onLongPress(e: MotionEvent) {
                // fire date long click event
                if (context.listener != null && isEnabled) {
                    val date = Calendar.getInstance()
                    date.timeInMillis = cell.getDate()

                    val year = date.get(Calendar.YEAR)
                    val month = date.get(Calendar.MONTH)
                    val day = date.get(Calendar.DAY_OF_MONTH)
                    context.listener?.onDateLongPress(year, month, day)
                }
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                context.onDateClicked(isEnabled, cell, tag, false)
                // Returning true marks the tap as handled.
                return true
            }
        }

        /**
         * Returning true for every event keeps the cell receiving the whole gesture, so the
         * detector can recognize flings, double taps and long presses. If the detector or a
         * callback throws, the event is logged and reported as unhandled.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return try {
                gestureDetector.onTouchEvent(event)
                true
            } catch (e: Exception) {
                Log.w("CalendarView", "Touch handling on a date cell threw", e)
                false
            }
        }
    }
}
