/*
 * Fills a two-row report widget with the date, expense, income and their difference, colored from
 * the theme, and makes both the root and the content layer tap targets. onUpdate applies colors,
 * texts and click intents, in that order, to the RemoteViews it receives. setTexts refreshes the
 * shared BalanceDataLoader, reads expense and income, and derives the balance itself. Taps return
 * to this provider as broadcasts, and onReceiveAction turns the click action into a start of
 * SplashActivity.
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

class WidgetReport4x2Provider : AppWidgetProviderBase() {

    override val layoutId: Int = LayoutRes.widget_report_4x2

    override val providerClass: Class<*> = WidgetReport4x2Provider::class.java

    /**
     * 文字色を設定
     */
    private fun setTextColors(context: Context, views: RemoteViews) {
        // The date and the labels use the secondary text color, resolved from the context's theme.
        listOf(ViewIds.dateText, ViewIds.expenseLabel, ViewIds.incomeLabel, ViewIds.balanceLabel).forEach { id ->
            views.setTextColor(id, context.resolveThemeAttr(AttrRes.subTextColor))
        }

        // The balance amount, its sign and the main currency labels use the main text color.
        views.setTextColor(ViewIds.balanceAmount, context.resolveThemeAttr(AttrRes.mainTextColor))
        views.setTextColor(ViewIds.mainCurrencyPrefix, context.resolveThemeAttr(AttrRes.mainTextColor))
        views.setTextColor(ViewIds.mainCurrencySuffix, context.resolveThemeAttr(AttrRes.mainTextColor))
        views.setTextColor(ViewIds.balanceSign, context.resolveThemeAttr(AttrRes.mainTextColor))
        // The expense and income rows each use one theme color across the amount, the sign and
        // both currency labels.
        views.setTextColor(ViewIds.expenseAmount, context.resolveThemeAttr(AttrRes.expenseTextColor))
        views.setTextColor(ViewIds.expenseSign, context.resolveThemeAttr(AttrRes.expenseTextColor))
        views.setTextColor(ViewIds.expenseCurrencyPrefix, context.resolveThemeAttr(AttrRes.expenseTextColor))
        views.setTextColor(ViewIds.expenseCurrencySuffix, context.resolveThemeAttr(AttrRes.expenseTextColor))
        views.setTextColor(ViewIds.incomeAmount, context.resolveThemeAttr(AttrRes.incomeTextColor))
        views.setTextColor(ViewIds.incomeSign, context.resolveThemeAttr(AttrRes.incomeTextColor))
        views.setTextColor(ViewIds.incomeCurrencyPrefix, context.resolveThemeAttr(AttrRes.incomeTextColor))
        views.setTextColor(ViewIds.incomeCurrencySuffix, context.resolveThemeAttr(AttrRes.incomeTextColor))
        // The layers and the three dividers are tinted rather than text-colored.
        views.setTintColor(ViewIds.backgroundLayer, context.resolveThemeAttr(AttrRes.backgroundColor))
        views.setTintColor(ViewIds.contentLayer, context.resolveThemeAttr(AttrRes.surfaceColor))

        listOf(ViewIds.firstDivider, ViewIds.secondDivider, ViewIds.thirdDivider).forEach { id ->
            views.setTintColor(id, context.resolveThemeAttr(AttrRes.dividerColor))
        }
    }

    /**
     * This loader is shared by all updates of this instance: setTexts refreshes it and
     * onWidgetEnabled releases it.
     */
    private val dataHelper = BalanceDataLoader()

    /**
     * ウィジェットタップで入力画面を開く設定
     */
    private fun setClickIntent(context: Context, views: RemoteViews) {
        // Broadcast back to this provider, where onReceiveAction receives it; the request code is the
        // clock truncated to Int, and Android 12 and later require the mutability flag.
        val rootId = ViewIds.widgetRoot
        views.setOnClickPendingIntent(
            rootId,
            PendingIntent.getBroadcast(
                context,
                System.currentTimeMillis().toInt(),
                Intent(context, WidgetReport4x2Provider::class.java).apply {
                    action = "ACTION_CLICK_WIDGET_INPUT"
                    // Data is set after the action, so the URI from toUri encodes the action and
                    // the component. This makes the intent distinct under filterEquals from
                    // intents with other actions or targets.
                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )
        // The content layer gets an intent built the same way, so taps on it also reach
        // onReceiveAction with the click action.
        val contentId = ViewIds.contentLayer
        views.setOnClickPendingIntent(
            contentId,
            PendingIntent.getBroadcast(
                context,
                System.currentTimeMillis().toInt(),
                Intent(context, WidgetReport4x2Provider::class.java).apply {
                    action = "ACTION_CLICK_WIDGET_INPUT"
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
        // This must run before the getters below so that the date and all amounts come from one
        // refresh.
        dataHelper.refresh(context)

        views.setTextViewText(
            ViewIds.balanceLabel, context.getString(StringRes.balanceLabel)
        )

        views.setTextViewText(
            ViewIds.expenseLabel, context.getString(StringRes.expenseLabel)
        )

        views.setTextViewText(
            ViewIds.incomeLabel, context.getString(StringRes.incomeLabel)
        )

        views.setTextViewText(
            ViewIds.dateText, AppUtils.formatDateWithLanguage(
                context,
                dataHelper.getCurrentDate().time,
                context.getString(StringRes.reportDateFormat)
            )
        )

        val symbol = context.getCurrencySymbol()
        val hasDecimal = context.hasCurrencyDecimals()
        val expense = dataHelper.getExpense(context)
        val income = dataHelper.getIncome(context)
        // The balance is derived here rather than read from the loader. For example, income 30000
        // and expense 42000 give -12000.
        val balance = income - expense

        views.setCurrencyLabels(ViewIds.expenseCurrencyPrefix, ViewIds.expenseCurrencySuffix, symbol, hasDecimal)
        // The expense and income signs are fixed, and their amounts are shown as absolute values,
        // so a stored expense of -800 still reads as "-" and 800.
        views.setTextViewText(ViewIds.expenseSign, "-")
        views.setTextViewText(
            ViewIds.expenseAmount,
            context.formatCurrency(abs(expense.toDouble()))
        )
        views.setAmountIndicator(context, ViewIds.expenseAmount, textSizeRes = DisplayModes.normal, sign = "-")

        views.setCurrencyLabels(ViewIds.incomeCurrencyPrefix, ViewIds.incomeCurrencySuffix, symbol, hasDecimal)
        views.setTextViewText(ViewIds.incomeSign, "+")
        views.setTextViewText(
            ViewIds.incomeAmount,
            context.formatCurrency(abs(income.toDouble()))
        )
        views.setAmountIndicator(context, ViewIds.incomeAmount, textSizeRes = DisplayModes.normal, sign = "+")

        // In this layout the main currency labels frame the balance.
        views.setCurrencyLabels(ViewIds.mainCurrencyPrefix, ViewIds.mainCurrencySuffix, symbol, hasDecimal)
        // Zero counts as positive. Continuing the example, -12000 shows "-" and
        // formatCurrency(12000.0).
        views.setTextViewText(ViewIds.balanceSign, if (balance < 0) "-" else "+")
        views.setTextViewText(
            ViewIds.balanceAmount,
            context.formatCurrency(abs(balance.toDouble()))
        )
        // The balance uses the large text size, while expense and income use the normal size. The
        // sign passed here matches the sign view.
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
