package calendar

import java.util.Calendar

/**
 * Days of the week that count as weekend when a period start is moved off weekends and holidays.
 */
object WeekendDays {
    fun getDays(): List<Int> = listOf(Calendar.SATURDAY, Calendar.SUNDAY)
}
