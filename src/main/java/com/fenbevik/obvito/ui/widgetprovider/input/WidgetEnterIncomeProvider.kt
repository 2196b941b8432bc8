/*
 * Sets up a one-tap widget for entering income. On every update, onUpdate tints its button from
 * the theme and makes a tap anywhere on it fire a PendingIntent from PendingIntentFactory with
 * argument 1.
 */
package com.fenbevik.obvito.ui.widgetprovider.input

import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.layout as LayoutRes
import com.fenbevik.obvito.R.id as ViewIds

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews

import com.fenbevik.obvito.arch.extensions.resolveThemeAttr
import com.fenbevik.obvito.arch.extensions.setTintColor

import widget.AppWidgetProviderBase
import widget.PendingIntentFactory

class WidgetEnterIncomeProvider : AppWidgetProviderBase() {

    override val layoutId: Int
        get() = LayoutRes.widget_enter_income

    override val providerClass: Class<*>
        get() = WidgetEnterIncomeProvider::class.java

    override val isEnabled: Boolean
        get() = true

    private fun applyStyles(context: Context, views: RemoteViews) {
        views.setTintColor(ViewIds.income_button, context.resolveThemeAttr(AttrRes.widgetButtonColor))
    }

    private fun bindClickIntent(context: Context, views: RemoteViews) {
        // 1 here and 0 in WidgetEnterExpenseProvider. These match the values WidgetInputProvider
        // puts in WIDGET_INPUT_TYPE_EXTRAS for its income and expense buttons.
        val pendingIntent = PendingIntentFactory.createInputPendingIntent(context, 1)
        // Bound to the root view, so the whole widget area is the tap target.
        views.setOnClickPendingIntent(ViewIds.widget_root, pendingIntent)
    }

    /**
     * The tint and the click target are set again on each update, because the RemoteViews are
     * filled only here.
     */
    override fun onUpdate(context: Context, remoteViews: RemoteViews, manager: AppWidgetManager, appWidgetId: Int) {
        applyStyles(context, remoteViews)
        bindClickIntent(context, remoteViews)
    }
}
