/*
 * Draws a calendar grid of six week rows under a weekday header and turns touches on its day cells
 * into listener callbacks. Callers first call setRange, which sets the first weekday, relabels the
 * header and fills the 42 cells starting from the week that holds the range start. showAmounts
 * then looks up each cell's "MMdd" tag to show expense and income. Cells outside the half-open
 * range are disabled, and a week whose first and last cells are both outside it is hidden. Each
 * cell gets a DateTouchListener whose gesture detector calls back into selectDate or the listener,
 * while selectedDate and todayDate carry the highlight between fills and taps.
 */
package com.fenbevik.obvito.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenbevik.obvito.R
import common.AmountDisplayMode
import common.AppPreferences
import common.AppUtils
import common.DateFormatType
import common.PreferenceStore
import widget.DateView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class CalendarView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * While this is null, taps change no selection and fire no callbacks, because selectDate and
     * onLongPress both return early.
     */
    private var calendarListener: CalendarListener? = null

    /**
     * Used for every weekday other than Sunday and Saturday. The init block replaces this default
     * with index 0 of the styled attributes when that attribute is set.
     */
    private var dayTextColor = Color.BLACK
    /**
     * Holds a Calendar day constant from 1 to 7. Only setRange changes it, so cells laid out
     * before setRange assume Sunday.
     */
    private var firstDayOfWeek = Calendar.SUNDAY
    /**
     * todayDate and selectedDate hold "MMdd" cell tags. When the selection moves, todayDate
     * decides which cell keeps its bold face.
     */
    private var todayDate: String = ""
    private var selectedDate: String = ""
    /**
     * rangeStart is inclusive and rangeEnd is exclusive in the enabled check in fillCalendar.
     */
    private var rangeStart: Calendar = Calendar.getInstance()
    private var rangeEnd: Calendar = Calendar.getInstance()

    private val weeks = ArrayList<LinearLayout>()
    private var weekdayHeader: LinearLayout? = null
    /**
     * Each holiday date maps to itself, so only the presence of a key is used.
     */
    private var holidayMap: Map<String, Any>? = emptyMap()

    /**
     * Read once at construction, so later changes to this setting reach the header colours only
     * when a new view is built.
     */
    private var themeSetting = AppPreferences.getSetting(
        context,
        "theme_setting"
    ) as Int

    /**
     * The month passed to every date callback comes from Calendar.MONTH and is therefore 0-based,
     * for example 0 for January.
     */
    interface CalendarListener {
        fun onDateSelected(
            year: Int,
            month: Int,
            day: Int,
        )

        fun onDateLongPress(
            year: Int,
            month: Int,
            day: Int,
        )

        fun onDateDoubleTap(
            year: Int,
            month: Int,
            day: Int,
        )

        /**
         * distanceX is the start x minus the end x, so it is positive when the finger moves left.
         */
        fun onSwipe(distanceX: Int)
    }

    init {
        // カレンダー6週ぶんを縦に表示する
        orientation = VERTICAL
        // The typed array is recycled in finally so it is released even if reading the colour
        // throws.
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.calendar, 0, 0)
        try {
            dayTextColor = typedArray.getColor(0, dayTextColor)
        } finally {
            typedArray.recycle()
        }

        // The header is added before the week rows so it sits at the top of this vertical layout.
        addWeekdayHeader(context)
        addWeekRows(context)

        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        // Holidays are loaded only once, here. A cell turns red only when its AppUtils.toDateKey
        // value matches one of these dates.
        holidayMap = AppUtils.getHolidays(context).associate { it.date to it.date }
    }

    private fun addWeekRows(context: Context) {
        (0 until 6).forEach { i ->
            val weekRow = LinearLayout(context)
            weeks.add(weekRow)
            (0 until 7).forEach { _ ->
                val dayView = DateView(context)
                dayView.setGravity(Gravity.END or Gravity.TOP)// 右上
                val dayViewParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
                dayViewParams.weight = 1f
                // Cells in rows 0 to 4 get a -1 px bottom margin, while the sixth row keeps its
                // full height.
                if (i != 5) dayViewParams.bottomMargin = -1
                weekRow.addView(dayView, dayViewParams)
            }
            val rowParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            )
            addView(weekRow, rowParams)
        }
    }

    private fun addWeekdayHeader(context: Context) {
        weekdayHeader = LinearLayout(context)
        val cal = Calendar.getInstance()
        cal[DAY_OF_WEEK] = firstDayOfWeek
        (0 until 7).forEach { i ->
            val headerView = TextView(context)
            headerView.gravity = Gravity.CENTER
            headerView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp10)) // 文字のサイズ
            headerView.setTypeface(null, Typeface.BOLD)
            val dayViewParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            dayViewParams.weight = 1f
            weekdayHeader?.addView(headerView, dayViewParams)
            cal.add(DAY_OF_MONTH, 1)
        }
        val primaryColor: Int
      // The background is grey for the grey theme and otherwise the secondary or primary theme
      // colour. The dark-theme check below runs afterwards and overrides both.
      if(AppUtils.isGrayTheme(context))  weekdayHeader?.setBackgroundColor(
            ContextCompat.getColor(context, R.color.colorGrayBEBEBE)
        )
       else {
          if (AppUtils.useSecondaryColor(context)) primaryColor = AppUtils.getThemeColor(context, R.attr.colorSecondary)
          else primaryColor =AppUtils.getThemeColor(context, R.attr.colorPrimary)
          weekdayHeader?.setBackgroundColor(primaryColor)
      }

        if (AppUtils.isDarkTheme(context)) weekdayHeader?.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.colorGrey32
            )
        )

        val weekdayHeaderParam = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(weekdayHeader, weekdayHeaderParam)
    }

    /**
     * For example, with Monday (2) first and a Sunday (1) date, 1 - 2 = -1, and since 2 > 1 this
     * becomes 6, which is the last column.
     */
    private fun getWeekdayOffset(cal: Calendar): Int {
        // 週の先頭の曜日からの日数（0〜6）
        var weekdayOffset: Int =
            cal[DAY_OF_WEEK] - firstDayOfWeek
        if (firstDayOfWeek > cal[DAY_OF_WEEK]) weekdayOffset += 7
        return weekdayOffset
    }

    /**
     * 日までのカレンダーをつくる
     *
     * @return インスタンス
     */
    private fun createDayCalendar(year: Int, month: Int, day: Int): Calendar {
        // clear() drops the current time fields before the date is set. The month argument is
        // 1-based, which is why 1 is subtracted.
        val cal = Calendar.getInstance()
        cal.clear()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month - 1
        cal[Calendar.DAY_OF_MONTH] = day
        cal[Calendar.HOUR] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal
    }

    /**
     * 日付のセルを埋めていく
     */
    private fun fillCalendar(year: Int, month: Int, day: Int) {
        val cal = createDayCalendar(year, month, day)
        AppUtils.resetTime(cal, false)

        val today = Calendar.getInstance()
        AppUtils.resetTime(today, false)
        // This moves back to the first column of the week holding the start day. With Sunday first
        // and a start on Wednesday, the offset is 3 and the grid begins three days earlier.
        cal.add(Calendar.DATE, -getWeekdayOffset(cal))

        (0 until 6).forEach { i ->
            val weekView = weeks[i]
            weekView.setBackgroundColor(Color.TRANSPARENT)
            var rowOut = false //この週の最初の日が範囲外かどうか
            var lastRowOut = false //この週の最後の日が範囲外かどうか
            (0 until 7).forEach { j ->
                val dv = weekView.getChildAt(j) as DateView
                dv.setTypeface(Typeface.DEFAULT)
                dv.isSelected = false
                val tag: String
                var tmpTag: String
                // The check is half-open: a cell equal to rangeEnd is already disabled. A disabled
                // cell is still drawn and tagged, but selectDate ignores it.
                val tmpEnable =
                    rangeStart.timeInMillis <= cal.timeInMillis && cal.timeInMillis < rangeEnd.timeInMillis
                dv.setEnabledViews(tmpEnable)

                // "%2d" pads single digits with a space, so 5 becomes " 5" and keeps day numbers
                // aligned.
                val day: String = String.format("%2d", cal.get(Calendar.DATE))
                dv.setText(day)

                // The 42 consecutive days never repeat a month and day, so the "MMdd" tag is
                // unique within the grid. The maps given to showAmounts must be keyed in this same
                // format.
                tmpTag = AppPreferences.formatDate(getContext(), cal.timeInMillis, "MMdd")
                tag = tmpTag
                dv.tag = tmpTag

                // Only the first and last columns are recorded, because they decide whether the
                // whole week row is hidden.
                if (j == 0) {
                    rowOut = !tmpEnable //週の最初の日が対象範囲外
                } else if (j == 6) {
                    lastRowOut = !tmpEnable //週の最後の日が対象範囲外
                }

                dv.setDate(cal.timeInMillis)

                // Sunday and Saturday get fixed colours. A holiday match below can override the
                // colour set here.
                when (cal.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> dv.setTextColor(Color.parseColor("#eb4525"))
                    Calendar.SATURDAY -> dv.setTextColor(Color.parseColor("#4499e1"))
                    else -> dv.setTextColor(dayTextColor)
                }


                val lang = AppUtils.getLocale(context).country
                // Holiday colouring applies only when the locale's country equals the JP entry's
                // country.
                if (lang == DateFormatType.JP.country) if (holidayMap?.get(AppUtils.toDateKey(cal)) != null) dv.setTextColor(
                    Color.parseColor("#eb4525")
                )

                // The listener captures the enabled flag and tag at fill time, so each call to
                // fillCalendar replaces the listeners with fresh ones.
                dv.setOnTouchListener(DateTouchListener(this, tmpEnable, dv, tag))
                // Filling resets the selection to today. If today is not in the grid, selectedDate
                // keeps its earlier tag.
                if (cal.timeInMillis == today.timeInMillis) {
                    dv.isSelected = true
                    dv.setTypeface(Typeface.DEFAULT_BOLD)
                    todayDate = dv.tag as String
                    selectedDate = dv.tag as String
                }
                cal.add(Calendar.DATE, 1)
            }
            // For example, if a 30-day range fills only five rows, the sixth row starts and ends
            // after rangeEnd and is removed from layout.
            if (rowOut && lastRowOut) {
                // 週の最初の日も最後の日も範囲外の場合
                weekView.visibility = GONE
            } else {
                weekView.visibility = VISIBLE
            }
        }
    }

    private fun selectDate(
        tmpEnable: Boolean,
        dv: DateView,
        tag: String,
        longPress: Boolean,
    ) {
        // With no listener, the highlight does not move either.
        if (calendarListener == null) {
            return
        }
        if (tmpEnable) {
            // 選択された日付を取得
            val calSelectedDate = Calendar.getInstance()
            calSelectedDate.setTimeInMillis(dv.getDate())
            val year: Int = calSelectedDate.get(Calendar.YEAR)
            // The month stays 0-based here, as the callbacks expect.
            val month: Int = calSelectedDate.get(Calendar.MONTH)
            val day: Int = calSelectedDate.get(Calendar.DAY_OF_MONTH)
            // longPress is true only when the call comes from onDoubleTap, so it selects the
            // double-tap callback.
            if (longPress) {
                // ダブルタップ
                calendarListener?.onDateDoubleTap(year, month, day)
            } else {
                // シングルタップ
                calendarListener?.onDateSelected(year, month, day)
            }

            // The selection is updated after the callback, scanning all 42 cells for the tapped
            // tag and for the old selection.
            var tmpSelectedDate = ""
            (0 until 6).forEach { i ->
                val weekView = weeks[i]
                (0 until 7).forEach { j ->
                    val adjacent = weekView.getChildAt(j) as DateView
                    val tmpTag = adjacent.tag as String

                    if (tag == tmpTag) {
                        adjacent.isSelected = true
                        adjacent.setTypeface(Typeface.DEFAULT_BOLD)
                        tmpSelectedDate = tmpTag
                    } else {
                        // The previously selected cell loses its selection but keeps bold if it is
                        // today, so today stays marked.
                        if (tmpTag == selectedDate) {
                            adjacent.isSelected = false
                            if (tmpTag != todayDate) {
                                adjacent.setTypeface(Typeface.DEFAULT)
                            }
                        }
                    }
                }
            }
            // If the tag was not found in the grid, this becomes empty.
            selectedDate = tmpSelectedDate
        }
    }

    private fun updateWeekdayLabels() {
        val adjusted = Calendar.getInstance()
        adjusted.time = rangeStart.time
        // Setting DAY_OF_WEEK moves the copy of rangeStart within its own week to the first
        // weekday, and each step then adds one day.
        adjusted[DAY_OF_WEEK] = firstDayOfWeek
        val prefs = PreferenceStore.getInstance(context)
        // The stored language index picks a DateFormatType entry, whose locale gives the short
        // weekday names.
        val langSetting = prefs.getInt("KEY_LANGUAGE_SETTING", 0)
        val weekFormat =
            SimpleDateFormat("E", DateFormatType.values()[langSetting].locale)
        (0 until 7).forEach { i ->
            val headerView = weekdayHeader?.getChildAt(i) as? TextView
            headerView?.text = weekFormat.format(adjusted.time)
            val date = adjusted.get(DAY_OF_WEEK)
            // 1 is Calendar.SUNDAY and 7 is Calendar.SATURDAY. Theme setting 10 gets a different
            // Sunday shade, and settings 8, 11 and 18 get a different Saturday shade.
            if (date == 1) {
                if (themeSetting == 10) headerView?.setTextColor(Color.parseColor("#912921"))
                else headerView?.setTextColor(Color.parseColor("#FF2E00"))
            } else if (date == 7) {
                if (themeSetting == 8 || themeSetting == 11 || themeSetting == 18) headerView?.setTextColor(
                    Color.parseColor("#035866")
                )
                else headerView?.setTextColor(Color.parseColor("#4499e1"))
            } else {
                headerView?.setTextColor(Color.WHITE)
            }
            adjusted.add(DATE, 1)
        }
    }

    /**
     * カレンダーの範囲を設定する。
     *
     * これを設定してから各日付の金額などを補完する。
     *
     * @param startCalendar  開始
     * @param endCalendar    終端
     * @param firstDayOfWeek 先頭にする曜日 0はなし
     */
    fun setRange(startCalendar: Calendar, endCalendar: Calendar, firstDayOfWeek: Int) {
        // The argument is 0 for none and otherwise a weekday index, so 1 maps to 2 (Monday) and 6
        // maps to 7 (Saturday). Anything that ends up outside 1 to 7, such as 7 or a negative
        // value, falls back to Sunday.
        var tmpFirstDayOfWeek = firstDayOfWeek
        // カレンダーの最初を曜日指定にする  Index0はなし 1-7が曜日
        tmpFirstDayOfWeek += 1
        if (tmpFirstDayOfWeek < Calendar.SUNDAY || tmpFirstDayOfWeek > Calendar.SATURDAY) tmpFirstDayOfWeek = Calendar.SUNDAY
        this.firstDayOfWeek = tmpFirstDayOfWeek
        // The clones keep later changes to the caller's calendars from shifting the enabled range.
        rangeStart = startCalendar.clone() as Calendar
        rangeEnd = endCalendar.clone() as Calendar

        updateWeekdayLabels()

        val year = rangeStart.get(Calendar.YEAR)
        // One is added because createDayCalendar expects a 1-based month and subtracts it again.
        val month = rangeStart.get(Calendar.MONTH) + 1
        val day = rangeStart.get(Calendar.DATE)
        fillCalendar(year, month, day)
    }

    /**
     * 収支の金額を書き込む。
     *
     * @param exps 支出
     * @param incs 収入
     */
    fun showAmounts(
        exps: HashMap<String?, Long?>,
        incs: HashMap<String?, Long?>,
        context: Context,
    ) {
        // The stored setting is compared with AmountDisplayMode ordinals. INCOME_AND_EXPENSE shows
        // both values, and any other value shows the net amount.
        val mode: Int =
            AppPreferences.getSetting(context, "amount_calendar") as Int

        // 日付の領域を処理する
        (0 until 6).forEach { i ->
            val weekView = weeks[i]
            weekView.setBackgroundColor(Color.TRANSPARENT)
            (0 until 7).forEach { j ->
                val dv = weekView.getChildAt(j) as DateView
                val tag = dv.tag.toString()
                // return@forEach leaves only this cell's lambda, so the loop moves on to the next
                // cell.
                if (TextUtils.isEmpty(tag)) {
                    // 空白は処理しない
                    return@forEach
                }

                // 収入と支出を表示する
                if (mode == AmountDisplayMode.INCOME_AND_EXPENSE.ordinal) {
                    // 収入支出合算モードではない
                    if (exps.containsKey(tag)) {
                        // A key that is present but maps to null is shown as zero.
                        val exp = exps[tag] ?: 0L
                        dv.setExp(AppUtils.formatAmount(context, exp))
                        dv.setVisibleExp(true)
                    } else {
                        dv.setVisibleExp(false)
                    }

                    if (incs.containsKey(tag)) {
                        val inc = incs[tag] ?: 0L
                        dv.setInc(AppUtils.formatAmount(context, inc))
                        dv.setVisibleInc(true)
                    } else {
                        dv.setVisibleInc(false)
                    }
                } else {
                    // 収入支出合算モード
                    if (exps.containsKey(tag) || incs.containsKey(tag)) {
                        // 片方がある場合

                        val exp = exps[tag] ?: 0L
                        val inc = incs[tag] ?: 0L
                        // For example, income 3000 and expense 5000 give -2000, so the expense
                        // line shows the formatted 2000 and the income line is hidden.
                        val amount = inc - exp

                        val value: String = AppUtils.formatAmount(context, abs(amount))
                        // A net of exactly zero is shown on the income line.
                        if (amount >= 0) {
                            // 収入
                            // 収入だけ表示
                            dv.setVisibleExp(false)
                            dv.setVisibleInc(true)
                            dv.setInc(value)
                        } else {
                            // 支出
                            // 支出だけ表示
                            dv.setVisibleInc(false)
                            dv.setVisibleExp(true)
                            dv.setExp(value)
                        }
                    } else {
                        // Days in neither map have both lines hidden, which clears amounts left
                        // from an earlier call.
                        dv.setVisibleInc(false)
                        dv.setVisibleExp(false)
                    }
                }
            }
        }
    }

    /**
     * Passing null turns off all callbacks and tap selection.
     */
    fun setCalendarListener(listener: CalendarListener?) {
        calendarListener = listener
    }

    companion object

    private class DateTouchListener(
        calendarView: CalendarView, tmpEnable: Boolean,
        dv: DateView, tag: String,
    ) : View.OnTouchListener {

        /**
         * Compared against the x distance of MotionEvent coordinates, which are in pixels.
         */
        private val FLING_THRESHOLD = 200

        private val detector: GestureDetector =
            GestureDetector(calendarView.getContext(), DateGestureListener(calendarView, tmpEnable, dv, tag))

        /**
         * Returning true consumes every touch on the cell, so only the gesture detector sees it.
         * An exception is swallowed and reported as unhandled.
         */
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            try {
                detector.onTouchEvent(motionEvent)
                return true
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * This is an inner class so onFling can read FLING_THRESHOLD from the enclosing listener.
         */
        private inner class DateGestureListener(
            private val calendarView: CalendarView,
            private val tmpEnable: Boolean, private val dv: DateView, private val tag: String,
        ) :
            GestureDetector.SimpleOnGestureListener() {

            /**
             * A single tap selects the cell and fires onDateSelected.
             */
            override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                calendarView.selectDate(tmpEnable, dv, tag, false)
                return true
            }

            /**
             * A double tap passes true, so selectDate fires onDateDoubleTap and also moves the
             * highlight.
             */
            override fun onDoubleTap(e: MotionEvent): Boolean {
                calendarView.selectDate(tmpEnable, dv, tag, true)
                return super.onDoubleTap(e)
            }

            /**
             * A long press only reports the date and leaves the highlight where it is. Disabled
             * cells are ignored.
             */
            override fun onLongPress(motionEvent: MotionEvent) {
                if (calendarView.calendarListener == null) return;
                if (tmpEnable) {
                    // 選択された日付を取得

                    val calSelectedDate = Calendar.getInstance()
                    calSelectedDate.setTimeInMillis(dv.getDate())
                    val year: Int =
                        calSelectedDate.get(Calendar.YEAR)
                    val month: Int = calSelectedDate.get(Calendar.MONTH)
                    val day: Int =
                        calSelectedDate.get(Calendar.DAY_OF_MONTH)
                    calendarView.calendarListener?.onDateLongPress(year, month, day)
                }
            }

            /**
             * 一定以上横にフリックされたらスワイプとして通知する
             */
            override fun onFling(
                e1: MotionEvent, e2: MotionEvent,
                velocityX: Float, velocityY: Float,
            ): Boolean {
                // For example, a fling from x 500 to x 250 gives 250, which is above 200, so
                // onSwipe(250) is sent. A vertical fling with little horizontal travel returns
                // false.
                val distanceX: Float = e1.x - e2.x
                if (abs(distanceX) > FLING_THRESHOLD) {
                    calendarView.calendarListener?.onSwipe(distanceX.toInt())
                    return true
                }
                return false
            }
        }
    }
}
