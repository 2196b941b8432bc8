/*
 * Renders a widget with separate expense and income buttons and sends their taps into the app.
 * onUpdate fills the title and button labels from string resources, hides the input button,
 * applies theme colours, and binds each button to a broadcast aimed back at this provider. Each
 * broadcast carries WIDGET_INPUT_TYPE_EXTRAS, set to 0 for expense and 1 for income.
 * onReceiveAction copies that value into a launch of SplashActivity, so the activity can tell
 * which button was tapped.
 */
package com.fenbevik.obvito.ui.widgetprovider.input

import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.layout as LayoutRes
import com.fenbevik.obvito.R.string as StringRes
import com.fenbevik.obvito.R.id as ViewIds

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import com.fenbevik.obvito.arch.extensions.resolveThemeAttr
import com.fenbevik.obvito.arch.extensions.sendIntentAsPendingIntent
import com.fenbevik.obvito.arch.extensions.setTintColor
import com.fenbevik.obvito.ui.splash.SplashActivity

import widget.AppWidgetProviderBase

class WidgetInputProvider : AppWidgetProviderBase() {

    override val layoutId: Int
        get() = LayoutRes.widget_input

    override val providerClass: Class<*>
        get() = WidgetInputProvider::class.java

    override val isEnabled: Boolean
        get() = true

    /**
     * Both buttons share one button colour, and both labels share one text colour. All are
     * resolved from the current theme on each update.
     */
    private fun applyStyles(context: Context, views: RemoteViews) {
        views.setTintColor(ViewIds.widget_background, context.resolveThemeAttr(AttrRes.widgetBackgroundColor))
        views.setTextColor(ViewIds.title_text, context.resolveThemeAttr(AttrRes.widgetTitleColor))
        views.setTintColor(ViewIds.expense_button, context.resolveThemeAttr(AttrRes.widgetButtonColor))
        views.setTintColor(ViewIds.income_button, context.resolveThemeAttr(AttrRes.widgetButtonColor))
        views.setTextColor(ViewIds.expense_text, context.resolveThemeAttr(AttrRes.widgetTextColor))
        views.setTextColor(ViewIds.income_text, context.resolveThemeAttr(AttrRes.widgetTextColor))
    }

    private fun setLabels(context: Context, views: RemoteViews) {
        views.setTextViewText(ViewIds.title_text, context.getString(StringRes.widget_input_title))
        views.setTextViewText(ViewIds.expense_text, context.getString(StringRes.expense))
        views.setTextViewText(ViewIds.income_text, context.getString(StringRes.income))
        // GONE rather than INVISIBLE, so the input button takes up no space in the layout.
        views.setViewVisibility(ViewIds.input_button, View.GONE)
    }

    private fun bindClickIntents(context: Context, views: RemoteViews) {
        val expenseIntent = Intent(context, WidgetInputProvider::class.java)
        // 0 marks the expense button. onReceiveAction also falls back to 0 when the extra is
        // missing.
        expenseIntent.putExtra("WIDGET_INPUT_TYPE_EXTRAS", 0)
        // currentTimeMillis truncated to Int. This code and the income code below can be equal
        // when both are taken in the same millisecond.
        val expenseRequestCode = System.currentTimeMillis().toInt()
        expenseIntent.action = "ACTION_CLICK_WIDGET_INPUT"
        // A data URI built from the intent (extras included) keeps each PendingIntent distinct
        expenseIntent.data = Uri.parse(expenseIntent.toUri(Intent.URI_INTENT_SCHEME))
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent that already exists take this
        // intent's extras rather than keep its old ones.
        views.setOnClickPendingIntent(
            ViewIds.expense_button,
            PendingIntent.getBroadcast(
                context,
                expenseRequestCode,
                expenseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )

        val incomeIntent = Intent(context, WidgetInputProvider::class.java)
        // 1 marks the income button. Both buttons share one action, so this extra is the only
        // thing that tells them apart once the broadcast arrives.
        incomeIntent.putExtra("WIDGET_INPUT_TYPE_EXTRAS", 1)
        val incomeRequestCode = System.currentTimeMillis().toInt()
        incomeIntent.action = "ACTION_CLICK_WIDGET_INPUT"
        incomeIntent.data = Uri.parse(incomeIntent.toUri(Intent.URI_INTENT_SCHEME))
        views.setOnClickPendingIntent(
            ViewIds.income_button,
            PendingIntent.getBroadcast(
                context,
                incomeRequestCode,
                incomeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )
    }

    override fun onUpdate(context: Context, remoteViews: RemoteViews, manager: AppWidgetManager, appWidgetId: Int) {
        setLabels(context, remoteViews)
        applyStyles(context, remoteViews)
        bindClickIntents(context, remoteViews)
    }

    /**
     * A null intent or any other action matches no branch and is ignored.
     */
    override fun onReceiveAction(context: Context, intent: Intent?) {
        when (intent?.action) {
            "ACTION_CLICK_WIDGET_INPUT" -> {
                // A missing extra reads as 0, so the tap is treated like one from the expense
                // button.
                val inputType = intent.getIntExtra("WIDGET_INPUT_TYPE_EXTRAS", 0)
                Intent(context, SplashActivity::class.java).apply {
                    action = "ACTION_CLICK_WIDGET_INPUT"
                    putExtra("WIDGET_INPUT_TYPE_EXTRAS", inputType)
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context,
                    // and FLAG_ACTIVITY_CLEAR_TASK clears the existing task before SplashActivity
                    // starts.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }.also { launchIntent ->
                    context.sendIntentAsPendingIntent(launchIntent)
                }
            }
        }
    }
}
