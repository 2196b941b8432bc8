package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.fenbevik.obvito.arch.extensions.getFirstDayOfWeekSetting
import com.fenbevik.obvito.arch.extensions.getPeriodBounds
import com.fenbevik.obvito.arch.extensions.moveToStartOfWeek
import com.fenbevik.obvito.arch.extensions.setStartOfDay
import com.fenbevik.obvito.ui.splash.SplashActivity
import java.util.Calendar

/**
 * Intents that widget taps send to SplashActivity, the date ranges the widgets show, and the
 * update of every placed widget.
 */
object PendingIntentFactory {

    /** Opens the app. */
    fun launchPendingIntent(context: Context, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(
            context, requestCode, Intent(context, SplashActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /** Opens the app on the input screen. */
    fun createPendingIntent(context: Context, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(
            context, requestCode,
            Intent(context, SplashActivity::class.java).setAction("ACTION_CLICK_WIDGET_INPUT"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /** Opens the app on the input screen for [inputType] (0 expense, 1 income). */
    fun createInputPendingIntent(context: Context, inputType: Int): PendingIntent =
        PendingIntent.getActivity(
            context, inputType,
            Intent(context, SplashActivity::class.java).setAction("ACTION_CLICK_WIDGET_INPUT")
                .putExtra("WIDGET_INPUT_TYPE_EXTRAS", inputType)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /** The month period (start day of month setting) that holds [calendar]. */
    fun getMonthRange(context: Context, calendar: Calendar): Pair<Long, Long> {
        val bounds = context.getPeriodBounds(calendar = calendar)
        return bounds.keys.first() to bounds.values.first()
    }

    /** Same as [getMonthRange]; the month calendar widget pads it to whole weeks itself. */
    fun calendarDateRange(context: Context, calendar: Calendar): Pair<Long, Long> =
        getMonthRange(context, calendar)

    /**
     * [weeks] whole weeks from the start of the current week (first day of week setting). The
     * month of [calendar] only titles the widget.
     */
    fun calendarDateRangeWeeks(context: Context, calendar: Calendar, weeks: Int): Pair<Long, Long> {
        val start = Calendar.getInstance().apply {
            setStartOfDay()
            moveToStartOfWeek(context.getFirstDayOfWeekSetting())
        }
        val end = (start.clone() as Calendar).apply {
            add(Calendar.DATE, weeks * 7 - 1)
            setStartOfDay(true)
        }
        return start.timeInMillis to end.timeInMillis
    }

    /**
     * Updates every placed widget of this app's providers (the manifest's APPWIDGET_UPDATE
     * receivers) at once, on the calling thread.
     */
    fun updateWidgets(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName)
        context.packageManager.queryBroadcastReceivers(update, 0).forEach { receiver ->
            val ids = manager.getAppWidgetIds(ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name))
            if (ids.isNotEmpty()) {
                val provider = Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()
                (provider as AppWidgetProvider).onUpdate(context, manager, ids)
            }
        }
    }
}
