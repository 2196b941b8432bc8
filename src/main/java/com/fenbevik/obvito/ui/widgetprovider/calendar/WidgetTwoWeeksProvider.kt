/*
 * Renders a home-screen widget that shows calendar day cells under a title and a row of weekday
 * labels, and turns its taps into launches of SplashActivity. A lazily created CalendarState holds
 * the shared state: loadData refreshes it with a calendar and a date range, and the update methods
 * read its title, week start, day colours and cells to fill the RemoteViews. Taps on the widget
 * root and on the input button come back to this provider as broadcasts. onReceiveAction then
 * starts SplashActivity with the same action string.
 */
package com.fenbevik.obvito.ui.widgetprovider.calendar

import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.layout as LayoutRes
import com.fenbevik.obvito.R.id as ViewIds
import app.dialogs.AppUtils

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

import com.fenbevik.obvito.arch.extensions.adjustMonthByRange
import com.fenbevik.obvito.arch.extensions.getLanguageLocale
import com.fenbevik.obvito.arch.extensions.resolveThemeAttr
import com.fenbevik.obvito.arch.extensions.sendIntentAsPendingIntent
import com.fenbevik.obvito.arch.extensions.setTintColor
import com.fenbevik.obvito.arch.extensions.startOfDayMillis
import com.fenbevik.obvito.ui.splash.SplashActivity

import widget.AppWidgetProviderBase
import widget.PendingIntentFactory

import calendarwidget.CalendarState

import java.text.SimpleDateFormat
import java.util.Calendar

class WidgetTwoWeeksProvider : AppWidgetProviderBase() {

    /**
     * Created on first use and kept for the life of this provider instance, so the state that
     * loadData stores is the state the update methods read.
     */
    private val helper: CalendarState by lazy {
        CalendarState()
    }

    override val layoutId: Int
        get() = LayoutRes.widget_two_weeks

    override val providerClass: Class<*>
        get() = WidgetTwoWeeksProvider::class.java

    /**
     * Each colour is resolved from the given context's theme on every update, so a theme change
     * shows at the next onUpdate.
     */
    private fun applyColors(context: Context, views: RemoteViews) {
        views.setTextColor(ViewIds.title_text, context.resolveThemeAttr(AttrRes.widgetTextColor))
        views.setTintColor(ViewIds.widget_background, context.resolveThemeAttr(AttrRes.widgetBackgroundColor))
        views.setTintColor(ViewIds.input_button, context.resolveThemeAttr(AttrRes.widgetAccentColor))
        // Both dividers take the same divider colour attribute.
        arrayOf(ViewIds.divider_1, ViewIds.divider_2).forEach { id ->
            views.setTintColor(id, context.resolveThemeAttr(AttrRes.widgetDividerColor))
        }
    }

    private fun setClickIntents(context: Context, views: RemoteViews) {
        val openCalendarIntent = Intent(context, WidgetTwoWeeksProvider::class.java)
        // currentTimeMillis truncated to Int. The two request codes in this method can come out
        // equal when both are taken in the same millisecond.
        val openCalendarRequestCode = System.currentTimeMillis().toInt()
        openCalendarIntent.action = "ACTION_LAUNCH_APP_OPEN_CALENDAR"
        // A data URI built from the intent keeps each PendingIntent distinct
        openCalendarIntent.data = Uri.parse(openCalendarIntent.toUri(Intent.URI_INTENT_SCHEME))
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent that already exists take this
        // intent's extras rather than keep its old ones.
        views.setOnClickPendingIntent(
            ViewIds.widget_root,
            PendingIntent.getBroadcast(
                context,
                openCalendarRequestCode,
                openCalendarIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )

        // Aimed at this same provider, so the tap arrives in onReceiveAction rather than starting
        // an activity directly.
        val inputIntent = Intent(context, WidgetTwoWeeksProvider::class.java)
        val inputRequestCode = System.currentTimeMillis().toInt()
        inputIntent.action = "ACTION_CLICK_WIDGET_INPUT"
        inputIntent.data = Uri.parse(inputIntent.toUri(Intent.URI_INTENT_SCHEME))
        views.setOnClickPendingIntent(
            ViewIds.input_button,
            PendingIntent.getBroadcast(
                context,
                inputRequestCode,
                inputIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context, and
     * FLAG_ACTIVITY_CLEAR_TASK clears the existing task before SplashActivity starts.
     */
    private fun launchSplash(context: Context, action: String) {
        Intent(context, SplashActivity::class.java).apply {
            this.action = action
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }.also { intent ->
            context.sendIntentAsPendingIntent(intent)
        }
    }

    private fun populateDayRows(views: RemoteViews) {
        // The range passed to setRange comes from these cells: the start-of-day millis of the
        // first and last cell. first() and last() throw NoSuchElementException if no cells come
        // back.
        val cells = helper.cellsForWeeks(14, 2)
        helper.setRange(cells.first().dayMillis().startOfDayMillis(), cells.last().dayMillis().startOfDayMillis(true))

        // Emptied first, so the container holds only the rows built in this pass.
        views.removeAllViews(ViewIds.day_rows_container)
        cells.forEach { cell ->
            val row = helper.buildDayView(cell.dayMillis(), cell.dayColor(), cell.dayNumber())
            views.addView(ViewIds.day_rows_container, row)
        }
    }

    private fun updateDayLabels(context: Context, views: RemoteViews) {
        val formatter = SimpleDateFormat("E", context.getLanguageLocale())
        // Cloned so that setting the weekday and adding days below leave the helper's own calendar
        // unchanged.
        val calendar = helper.calendar().clone() as Calendar
        // Moves back to the first day of the week. For example, if firstDayOfWeek() returns
        // Calendar.MONDAY, the labels run Monday through Sunday.
        calendar.set(Calendar.DAY_OF_WEEK, helper.firstDayOfWeek())

        // One pass for each of the seven header ids, moving the clone forward one date each time.
        // "E" gives the short weekday name in the language locale, and colorFor picks that
        // weekday's colour.
        repeat(dayViewIds.size) {
            val day = formatter.format(calendar.time)
            val color = helper.colorFor(calendar.get(Calendar.DAY_OF_WEEK))
            views.setTextViewText(dayViewIds[it], day)
            views.setTextColor(dayViewIds[it], color)
            calendar.add(Calendar.DATE, 1)
        }
    }

    private fun updateTitle(views: RemoteViews) {
        views.setTextViewText(ViewIds.title_text, helper.title())
    }

    /**
     * Title, then weekday labels, then day rows, all read from helper.
     */
    private fun updateViews(context: Context, views: RemoteViews) {
        updateTitle(views)
        updateDayLabels(context, views)
        populateDayRows(views)
    }

    override fun onUpdate(context: Context, remoteViews: RemoteViews, manager: AppWidgetManager, appWidgetId: Int) {
        applyColors(context, remoteViews)
        updateViews(context, remoteViews)
        setClickIntents(context, remoteViews)
    }

    override fun onReceiveAction(context: Context, intent: Intent?) {
        // A null intent or an unknown action matches no branch and is ignored. Both known actions
        // go unchanged to SplashActivity.
        when (intent?.action) {
            "ACTION_LAUNCH_APP_OPEN_CALENDAR" -> launchSplash(context, "ACTION_LAUNCH_APP_OPEN_CALENDAR")
            "ACTION_CLICK_WIDGET_INPUT" -> launchSplash(context, "ACTION_CLICK_WIDGET_INPUT")
        }
    }

    /**
     * Starts from the current time and lets adjustMonthByRange shift the calendar. It then gets
     * start and end from calendarDateRangeWeeks with 2 and stores the calendar and both bounds in
     * helper.
     */
    override fun loadData(context: Context) {
        val calendar = Calendar.getInstance()
        calendar.adjustMonthByRange(context)
        val (start, end) = PendingIntentFactory.calendarDateRangeWeeks(context, calendar, 2)
        helper.refresh(context, calendar, start, end)
    }

    companion object {
        /**
         * Weekday header views in display order. The first one shows the week's first day.
         */
        private val dayViewIds: List<Int> = listOf(
            ViewIds.day_of_week_1, ViewIds.day_of_week_2, ViewIds.day_of_week_3,
            ViewIds.day_of_week_4, ViewIds.day_of_week_5, ViewIds.day_of_week_6, ViewIds.day_of_week_7
        )
    }
}
