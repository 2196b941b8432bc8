package widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.fenbevik.obvito.arch.extensions.getThemedContext

/**
 * Base of the home-screen widgets: each update loads the provider's data once, then builds one
 * RemoteViews from [layoutId] per widget id, lets the provider fill it and hands it to the manager.
 * Broadcasts that the widget's own taps send come back through [onReceiveAction]. Updates work on
 * a context that carries the saved theme, so the providers' theme colours resolve.
 */
abstract class AppWidgetProviderBase : AppWidgetProvider() {

    abstract val layoutId: Int

    abstract val providerClass: Class<*>

    /** A provider that is not enabled leaves its widgets as they are. */
    open val isEnabled: Boolean = true

    open fun loadData(context: Context) {}

    open fun onUpdate(context: Context, remoteViews: RemoteViews, manager: AppWidgetManager, appWidgetId: Int) {}

    open fun onReceiveAction(context: Context, intent: Intent?) {}

    open fun onWidgetEnabled(context: Context) {}

    override fun onUpdate(base: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        if (!isEnabled) return
        val context = base.getThemedContext()
        loadData(context)
        for (appWidgetId in appWidgetIds) {
            val remoteViews = RemoteViews(context.packageName, layoutId)
            onUpdate(context, remoteViews, appWidgetManager, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        onWidgetEnabled(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        onReceiveAction(context, intent)
    }
}
