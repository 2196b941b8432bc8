package calendarwidget

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import app.dialogs.AppUtils
import app.obvito.db.DatabaseHelper
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getFirstDayOfWeekSetting
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.moveToStartOfWeek
import com.fenbevik.obvito.arch.extensions.setStartOfDay
import com.fenbevik.obvito.arch.extensions.startOfDayMillis
import java.util.Calendar

/** One day of a calendar widget: its midnight, the colour of its number and the day of month. */
class DayCell(private val millis: Long, private val color: Int, private val number: Int) {
    fun dayMillis(): Long = millis
    fun dayColor(): Int = color
    fun dayNumber(): Int = number
}

/**
 * Data of the calendar widgets: the month title, the shown range and the expense and income sums
 * of each day in it, read from daily_datas as the calendar screen does. Day colours follow the
 * calendar screen: Saturday blue, Sunday red, days outside the range greyed.
 */
class CalendarState {

    private var context: Context? = null
    private var calendar: Calendar = Calendar.getInstance()
    private var rangeStart = 0L
    private var rangeEnd = 0L
    private val expenses = HashMap<Long, Long>()
    private val incomes = HashMap<Long, Long>()

    fun refresh(context: Context, calendar: Calendar, rangeStart: Long, rangeEnd: Long) {
        this.context = context
        this.calendar = calendar
        setRange(rangeStart, rangeEnd)
    }

    /** Sets the range and reloads the daily sums within it. */
    fun setRange(start: Long, end: Long) {
        rangeStart = start
        rangeEnd = end
        expenses.clear()
        incomes.clear()
        val context = context ?: return
        val items = DatabaseHelper(context).queryList(
            "select * from daily_datas where input_date between ? and ?",
            arrayOf(start.toString(), end.toString())
        )
        for (item in items) {
            val sums = if (item.type == 1) incomes else expenses
            val day = item.inputDate.startOfDayMillis()
            sums[day] = (sums[day] ?: 0L) + item.amount
        }
    }

    fun calendar(): Calendar = calendar

    fun rangeStart(): Long = rangeStart

    fun rangeEnd(): Long = rangeEnd

    fun firstDayOfWeek(): Int = context?.getFirstDayOfWeekSetting() ?: Calendar.SUNDAY

    fun title(): String =
        AppUtils.formatDateWithLanguage(context, calendar.time, context?.getString(R.string.header_calendar_date))

    fun colorFor(weekday: Int): Int {
        val context = context ?: return 0
        return when (weekday) {
            Calendar.SUNDAY -> ContextCompat.getColor(context, R.color.colorTextEnabledRed)
            Calendar.SATURDAY -> ContextCompat.getColor(context, R.color.colorTextEnabledBlue)
            else -> context.getThemeColor(R.attr.titleTextColorDefault)
        }
    }

    /** [count] days from the start of the week that holds the range start. */
    fun cellsForDays(count: Int): List<DayCell> {
        val day = Calendar.getInstance().apply {
            timeInMillis = rangeStart
            setStartOfDay()
            moveToStartOfWeek(firstDayOfWeek())
        }
        return (0 until count).map {
            val millis = day.timeInMillis
            val weekday = day[Calendar.DAY_OF_WEEK]
            val color = if (millis in rangeStart..rangeEnd) colorFor(weekday)
            else ContextCompat.getColor(context!!, R.color.colorTextDisabledLight)
            DayCell(millis, color, day[Calendar.DAY_OF_MONTH]).also { day.add(Calendar.DATE, 1) }
        }
    }

    /** [count] days, at most [weeks] whole weeks, from the start of the range's week. */
    fun cellsForWeeks(count: Int, weeks: Int): List<DayCell> = cellsForDays(minOf(count, weeks * 7))

    /** The cell view of one day: its number and, where the day has entries, its sums. */
    fun buildDayView(dayMillis: Long, dayColor: Int, dayNumber: Int): RemoteViews {
        val context = context!!
        val views = RemoteViews(context.packageName, R.layout.widget_calendar_day)
        views.setTextViewText(R.id.dayNumber, dayNumber.toString())
        views.setTextColor(R.id.dayNumber, dayColor)
        val expense = expenses[dayMillis]
        val income = incomes[dayMillis]
        views.setTextViewText(R.id.dayExpense, expense?.let { context.formatCurrency(it) } ?: "")
        views.setViewVisibility(R.id.dayExpense, if (expense != null) View.VISIBLE else View.INVISIBLE)
        views.setTextViewText(R.id.dayIncome, income?.let { context.formatCurrency(it) } ?: "")
        views.setViewVisibility(R.id.dayIncome, if (income != null) View.VISIBLE else View.INVISIBLE)
        return views
    }
}
