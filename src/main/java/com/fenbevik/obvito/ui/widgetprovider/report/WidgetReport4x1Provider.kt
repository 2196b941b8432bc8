/*
 * Fills a one-row home screen widget with the current date and one signed balance, colored from
 * the theme, and makes the whole widget a tap target. onUpdate applies colors, texts and the click
 * intent to the RemoteViews it receives. setTexts refreshes the shared BalanceDataLoader before
 * reading from it. A tap first returns to this provider as a broadcast, and onReceiveAction then
 * starts SplashActivity with the same action string.
 */
package com.fenbevik.obvito.ui.widgetprovider.report

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.fenbevik.obvito.arch.extensions.formatCurrency
import kotlin.math.abs
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.hasCurrencyDecimals
import com.fenbevik.obvito.arch.extensions.resolveThemeAttr
import com.fenbevik.obvito.arch.extensions.sendIntentAsPendingIntent
import com.fenbevik.obvito.arch.extensions.setAmountIndicator
import com.fenbevik.obvito.arch.extensions.setCurrencyLabels
import com.fenbevik.obvito.arch.extensions.setTintColor
import com.fenbevik.obvito.ui.splash.SplashActivity
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.dimen as DisplayModes
import com.fenbevik.obvito.R.layout as LayoutRes
import com.fenbevik.obvito.R.string as StringRes
import com.fenbevik.obvito.R.id as ViewIds
import app.dialogs.AppUtils
import widget.AppWidgetProviderBase
import widget.BalanceDataLoader

class WidgetReport4x1Provider : AppWidgetProviderBase() {

    override val layoutId: Int = LayoutRes.widget_report_4x1

    override val providerClass: Class<*> = WidgetReport4x1Provider::class.java

    /**
     * 文字色を設定
     */
    private fun setTextColors(context: Context, views: RemoteViews) {
        // Labels take the secondary text color. The amount, its sign and both currency labels take
        // the main color. Every color is resolved from a theme attribute of the given context, so
        // a context with another theme changes all of them.
        listOf(ViewIds.dateText, ViewIds.balanceLabel).forEach { id ->
            views.setTextColor(id, context.resolveThemeAttr(AttrRes.subTextColor))
        }

        views.setTextColor(ViewIds.balanceAmount, context.resolveThemeAttr(AttrRes.mainTextColor))
        views.setTextColor(ViewIds.mainCurrencySuffix, context.resolveThemeAttr(AttrRes.mainTextColor))
        views.setTextColor(ViewIds.mainCurrencyPrefix, context.resolveThemeAttr(AttrRes.mainTextColor))
        views.setTextColor(ViewIds.compactBalanceSign, context.resolveThemeAttr(AttrRes.mainTextColor))

        // The two layers are tinted rather than text-colored.
        views.setTintColor(ViewIds.backgroundLayer, context.resolveThemeAttr(AttrRes.backgroundColor))
        views.setTintColor(ViewIds.contentLayer, context.resolveThemeAttr(AttrRes.surfaceColor))
    }

    /**
     * This loader is shared by every update of this instance: setTexts refreshes it and
     * onWidgetEnabled releases it.
     */
    private val dataHelper = BalanceDataLoader()

    /**
     * ウィジェットタップで入力画面を開く設定
     */
    private fun setClickIntent(context: Context, views: RemoteViews) {
        // A tap anywhere on the root sends ACTION_CLICK_WIDGET_INPUT to this provider, where
        // onReceiveAction receives it.
        val rootId = ViewIds.widgetRoot
        // The request code is the clock cut to its low 32 bits and may be negative.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent.
        views.setOnClickPendingIntent(
            rootId,
            PendingIntent.getBroadcast(
                context,
                System.currentTimeMillis().toInt(),
                Intent(context, WidgetReport4x1Provider::class.java).apply {
                    action = "ACTION_CLICK_WIDGET_INPUT"
                    // Data is set after the action, so the URI from toUri encodes both the action
                    // and the component. This makes the intent distinct under filterEquals from
                    // intents with other actions or targets.
                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )
    }

    /**
     * 日付・残高表示を設定
     */
    private fun setTexts(context: Context, views: RemoteViews) {
        // This must run before the getters below so that the date and the balance come from the
        // same refresh.
        dataHelper.refresh(context)

        views.setTextViewText(
            ViewIds.dateText, AppUtils.formatDateWithLanguage(
                context,
                dataHelper.getCurrentDate().time,
                context.getString(StringRes.reportDateFormat)
            )
        )

        views.setTextViewText(
            ViewIds.balanceLabel, context.getString(StringRes.balanceLabel)
        )

        val symbol = context.getCurrencySymbol()
        val hasDecimal = context.hasCurrencyDecimals()
        views.setCurrencyLabels(ViewIds.mainCurrencyPrefix, ViewIds.mainCurrencySuffix, symbol, hasDecimal)

        // The sign and the digits are shown apart. Zero or more gives "+", and below zero gives
        // "-". The digits are the absolute value, so a balance of -1500 shows "-" and
        // formatCurrency(1500.0).
        val balance = dataHelper.getBalance(context)
        views.setTextViewText(ViewIds.compactBalanceSign, if (balance < 0) "-" else "+")
        views.setTextViewText(
            ViewIds.balanceAmount,
            context.formatCurrency(abs(balance.toDouble()))
        )
        // This passes the large text size and the same sign as the sign view, so the two agree.
        views.setAmountIndicator(
            context,
            ViewIds.balanceAmount,
            DisplayModes.large,
            sign = if (balance < 0) "-" else "+"
        )
    }

    override fun onUpdate(
        context: Context,
        remoteViews: RemoteViews,
        manager: AppWidgetManager,
        appWidgetId: Int,
    ) {
        setTextColors(context, remoteViews)
        setTexts(context, remoteViews)
        setClickIntent(context, remoteViews)
    }

    override fun onReceiveAction(context: Context, intent: Intent?) {
        // Only the tap action is handled, and a null intent or any other action does nothing.
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK drops the
        // existing activities of that task first.
        when (intent?.action) {
            "ACTION_CLICK_WIDGET_INPUT" -> {
                Intent(context, SplashActivity::class.java).apply {
                    action = "ACTION_CLICK_WIDGET_INPUT"
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }.also { i -> context.sendIntentAsPendingIntent(i) }
            }
        }
    }

    override fun onWidgetEnabled(context: Context) {
        // This releases the loader, and setTexts refreshes it again before its next read.
        dataHelper.release()
    }
}
