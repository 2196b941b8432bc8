/*
 * Builds a small home-screen widget that shows a dated header and the current balance, split into
 * a sign, a currency symbol and an unsigned amount. loadData refreshes balanceLoader, and onUpdate
 * later reads the date and the balance from that same loader, so the widget shows whatever the
 * last refresh stored. onUpdate records the click target first, then the theme colors, then the
 * text. RemoteViews replays its actions in the order they were recorded, so whatever bindText or
 * setAmountIndicator sets on amountText is applied after the theme color.
 */
package com.fenbevik.obvito.ui.widgetprovider.balance

import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.dimen as DisplayModes
import com.fenbevik.obvito.R.layout as LayoutRes
import com.fenbevik.obvito.R.string as StringRes
import com.fenbevik.obvito.R.id as ViewIds
import app.dialogs.AppUtils
import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import com.fenbevik.obvito.arch.extensions.formatCurrency
import kotlin.math.abs
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.hasCurrencyDecimals
import com.fenbevik.obvito.arch.extensions.resolveThemeAttr
import com.fenbevik.obvito.arch.extensions.setAmountIndicator
import com.fenbevik.obvito.arch.extensions.setBackgroundColor
import com.fenbevik.obvito.arch.extensions.setCurrencyLabels
import widget.AppWidgetProviderBase
import widget.BalanceDataLoader
import widget.PendingIntentFactory

class WidgetBalance2x2Provider : AppWidgetProviderBase() {

    /**
     * One loader belongs to each provider instance. It holds the state that loadData fills and
     * bindText reads.
     */
    private val balanceLoader = BalanceDataLoader()
    override val layoutId: Int = LayoutRes.widget_balance_2x2
    override val providerClass: Class<*> = WidgetBalance2x2Provider::class.java

    override fun loadData(context: Context) {
        balanceLoader.refresh(context)
    }

    override fun onUpdate(
        context: Context,
        remoteViews: RemoteViews,
        manager: AppWidgetManager,
        appWidgetId: Int
    ) {
        bindClickIntent(context, remoteViews)
        applyColors(context, remoteViews)
        bindText(context, remoteViews)
    }

    private fun bindClickIntent(context: Context, views: RemoteViews) {
        // Request code 0 is passed to the factory, and a tap on clickTarget sends the
        // PendingIntent it returns.
        val launchIntent = PendingIntentFactory.launchPendingIntent(context, 0)
        views.setOnClickPendingIntent(ViewIds.clickTarget, launchIntent)
    }

    private fun applyColors(context: Context, views: RemoteViews) {
        // Every color is a theme attribute resolved against this context, so the widget follows
        // that context's theme rather than fixed values.
        views.setBackgroundColor(
            ViewIds.rootBackground,
            context.resolveThemeAttr(AttrRes.widgetBackground)
        )

        views.setBackgroundColor(
            ViewIds.rootView,
            context.resolveThemeAttr(AttrRes.rootAttr)
        )

        views.setTextColor(
            ViewIds.titleText, context.resolveThemeAttr(AttrRes.primaryText)
        )
        views.setTextColor(
            ViewIds.balanceLabel, context.resolveThemeAttr(AttrRes.secondaryText)
        )

        views.setTextColor(
            ViewIds.amountText, context.resolveThemeAttr(AttrRes.secondaryText)
        )

        views.setTextColor(
            ViewIds.currencySymbolEnd, context.resolveThemeAttr(AttrRes.secondaryText)
        )
        views.setTextColor(
            ViewIds.currencySymbolStart, context.resolveThemeAttr(AttrRes.secondaryText)
        )
        views.setTextColor(
            ViewIds.signText, context.resolveThemeAttr(AttrRes.secondaryText)
        )
    }

    private fun bindText(context: Context, views: RemoteViews) {
        // The header is the loader's current date, formatted by AppUtils with the pattern string
        // from date_header_format.
        val header = AppUtils.formatDateWithLanguage(
            context,
            balanceLoader.getCurrentDate().time,
            context.resources.getString(StringRes.date_header_format)
        )
        views.setTextViewText(ViewIds.titleText, header)
        views.setCurrencyLabels(
            ViewIds.currencySymbolStart,
            ViewIds.currencySymbolEnd,
            context.getCurrencySymbol(),
            context.hasCurrencyDecimals()
        )

        // The sign and the magnitude go to separate views. For a balance of -12.5, signText gets
        // "-" and amountText gets formatCurrency(12.5); for 0 or 12.5, signText is empty.
        var balanceAmount = balanceLoader.getBalance(context)

        views.setTextViewText(
            ViewIds.signText,
            if (balanceAmount < 0) {
                "-"
            } else {
                ""
            }
        )

        views.setTextViewText(
            ViewIds.amountText,
            context.formatCurrency(abs(balanceLoader.getBalance(context)))
        )
        // setAmountIndicator receives the signed balance, together with the plain dimension
        // resource, rather than the absolute value shown in amountText.
        views.setAmountIndicator(
            context, ViewIds.amountText, DisplayModes.plain, amount = balanceAmount
        )
        views.setTextViewText(ViewIds.balanceLabel, context.getString(StringRes.balance_label))

    }

}
