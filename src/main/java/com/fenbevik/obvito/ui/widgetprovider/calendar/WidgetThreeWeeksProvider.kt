/*
 * Draws a three-week calendar widget with a title, seven weekday headers and 21 day cells, all
 * read from a lazily created CalendarState. loadData asks PendingIntentFactory for a three-week
 * range based on the adjusted current calendar and refreshes the state with it. onUpdate colors
 * the views, renders from the state and binds two click broadcasts back to this provider. While
 * rendering, updateEvents also resets the state's range to the first and last cells shown.
 * onReceiveAction maps each broadcast action to a SplashActivity launch that carries the same
 * action.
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
import com.fenbevik.obvito.arch.extensions.setBackgroundColor
import com.fenbevik.obvito.arch.extensions.setTintColor
import com.fenbevik.obvito.arch.extensions.startOfDayMillis
import com.fenbevik.obvito.ui.splash.SplashActivity
import widget.AppWidgetProviderBase
import widget.PendingIntentFactory
import calendarwidget.CalendarState
import calendarwidget.DayCell
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class WidgetThreeWeeksProvider : AppWidgetProviderBase() {

    /**
     * The state is shared by loadData and every onUpdate, and it is created on first access.
     */
    private val state: CalendarState by lazy {
        CalendarState()
    }

    /**
     * 處理小部件的點擊廣播。
     */
    override fun onReceiveAction(context: Context, intent: Intent?) {
        // A null intent or any unknown action does nothing. The two known actions go straight to
        // launchApp as the activity's action.
        when (intent?.action) {
            "ACTION_LAUNCH_APP_OPEN_CALENDAR" -> {
                launchApp(context, "ACTION_LAUNCH_APP_OPEN_CALENDAR")
            }

            "ACTION_CLICK_WIDGET_INPUT" -> {
                launchApp(context, "ACTION_CLICK_WIDGET_INPUT")
            }
        }
    }

    /**
     * 啟動應用並指定動作。
     */
    private fun launchApp(context: Context, action: String) {
        val launchIntent = Intent(context, SplashActivity::class.java).apply {
            this.action = action
            // NEW_TASK allows an activity start from this non-activity context, and CLEAR_TASK
            // clears any task the activity already has.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.sendIntentAsPendingIntent(launchIntent)
    }

    override val layoutId: Int = LayoutRes.widget_calendar
    override val providerClass: Class<*> = WidgetThreeWeeksProvider::class.java

    /**
     * 更新單個小部件。
     */
    override fun onUpdate(
        context: Context,
        remoteViews: RemoteViews,
        manager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Colors are recorded first. updateWeekdays then gives each header its own color from the
        // state instead of a theme attribute.
        applyColors(context, remoteViews)
        updateViews(context, remoteViews)
        bindPendingIntents(context, remoteViews)
    }

    private fun applyColors(context: Context, views: RemoteViews) {
        views.setTextColor(ViewIds.titleText, context.resolveThemeAttr(AttrRes.secondaryText))
        views.setBackgroundColor(
            ViewIds.headerBackground,
            context.resolveThemeAttr(AttrRes.widgetBackground)
        )
        views.setBackgroundColor(
            ViewIds.rootView, context.resolveThemeAttr(
                AttrRes.rootAttr
            )
        )
        arrayOf(ViewIds.markerOne, ViewIds.markerTwo).forEach { id ->
            views.setTintColor(
                id, context.resolveThemeAttr(
                    AttrRes.accent
                )
            )
        }
    }

    private fun updateViews(context: Context, views: RemoteViews) {
        updateTitle(views)
        updateWeekdays(context, views)
        updateEvents(views)
    }

    private fun updateTitle(views: RemoteViews) {
        views.setTextViewText(ViewIds.titleText, state.title())
    }

    private fun updateWeekdays(context: Context, views: RemoteViews) {
        val localeFormat: DateFormat =
            SimpleDateFormat("E", context.getLanguageLocale())
        // Cloning keeps the state's calendar unchanged. Setting DAY_OF_WEEK and then adding one
        // day per loop step gives seven consecutive weekdays; for example, starting on
        // Calendar.SUNDAY (1) yields values 1 through 7.
        val cal = (state.calendar().clone() as Calendar)
        cal[Calendar.DAY_OF_WEEK] = state.firstDayOfWeek()
        for (viewId in DAY_VIEW_IDS) {
            // The pattern "E" formats the locale's short weekday name, and state.colorFor chooses
            // the color for that weekday.
            val label = localeFormat.format(cal.time)
            val weekday = cal[Calendar.DAY_OF_WEEK]
            val color = state.colorFor(weekday)
            views.setTextViewText(viewId, label)
            views.setTextColor(viewId, color)
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    private fun updateEvents(views: RemoteViews) {
        // The call asks for 21 cells over 3 weeks, which is seven per row to match the headers.
        // The list must not be empty, because first() and last() throw NoSuchElementException. The
        // new range runs from the first cell's start of day to the last cell's day normalized by
        // startOfDayMillis(true).
        val days: List<DayCell> = state.cellsForWeeks(21, 3)
        state.setRange(
            days.first().dayMillis().startOfDayMillis(),
            days.last().dayMillis().startOfDayMillis(true)
        )

        // The list is emptied before the loop, so it holds exactly the 21 cells added here, in
        // order.
        views.removeAllViews(ViewIds.eventList)
        for (entry in days) {
            val dayView: RemoteViews =
                state.buildDayView(
                    entry.dayMillis(),
                    entry.dayColor(),
                    entry.dayNumber()
                )
            views.addView(ViewIds.eventList, dayView)
        }

    }

    /**
     * Both broadcasts come back to this provider and are handled in onReceiveAction. Setting data
     * from the intent's own URI fills the data field, which Intent.filterEquals compares when
     * matching existing PendingIntents.
     */
    private fun bindPendingIntents(context: Context, views: RemoteViews) {
        val rootIntent = Intent(context, WidgetThreeWeeksProvider::class.java)
        // The millisecond clock truncated to Int gives the request code, which can be negative.
        // Both request codes may be equal, because the intents already differ by action and data.
        val requestId = System.currentTimeMillis().toInt()
        rootIntent.action = "ACTION_LAUNCH_APP_OPEN_CALENDAR"
        rootIntent.data = Uri.parse(rootIntent.toUri(Intent.URI_INTENT_SCHEME))
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
        // instead of keeping its old ones.
        val rootPendingIntent = PendingIntent.getBroadcast(
            context,
            requestId,
            rootIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(ViewIds.clickTarget, rootPendingIntent)

        val tapIntent = Intent(context, WidgetThreeWeeksProvider::class.java)
        val tapRequestId = System.currentTimeMillis().toInt()
        tapIntent.action = "ACTION_CLICK_WIDGET_INPUT"
        tapIntent.data = Uri.parse(tapIntent.toUri(Intent.URI_INTENT_SCHEME))
        val tapPendingIntent = PendingIntent.getBroadcast(
            context,
            tapRequestId,
            tapIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The root view sends the input action, while clickTarget above sends the open-calendar
        // action.
        views.setOnClickPendingIntent(ViewIds.rootView, tapPendingIntent)
    }

    override fun loadData(context: Context) {
        val calendar = Calendar.getInstance()
        // adjustMonthByRange acts on this calendar before it is used for both the three-week range
        // and the state refresh.
        calendar.adjustMonthByRange(context)
        val (rangeStart, rangeEnd) = PendingIntentFactory.calendarDateRangeWeeks(
            context,
            calendar,
            3
        )
        state.refresh(context, calendar, rangeStart, rangeEnd)
    }

    companion object {
        /**
         * These are the weekday header views in column order. updateWeekdays fills them from
         * firstDayOfWeek onward, one day apart.
         */
        private val DAY_VIEW_IDS: List<Int> = listOf(
            ViewIds.weekdayHeader1,
            ViewIds.weekdayHeader2,
            ViewIds.weekdayHeader3,
            ViewIds.weekdayHeader4,
            ViewIds.weekdayHeader5,
            ViewIds.weekdayHeader6,
            ViewIds.weekdayHeader7
        )
    }

}
