/*
 * Builds the views of a 4x4 report widget: theme-based colours, the month title, and the expense,
 * income and balance totals read from a shared BalanceDataLoader. It also attaches a list whose
 * rows come from ReportWidgetService, and click broadcasts that come back to this same provider.
 * onUpdate runs these steps in a fixed order, then tells the manager that the listReport data
 * changed. Clicks arrive in onReceiveAction, which maps each known action to a SplashActivity
 * launch carrying that action. The helper field is the shared state: bindSummaryText refreshes it
 * and then reads the date and both sums from it.
 */
package com.fenbevik.obvito.ui.widgetprovider.report

import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.dimen as DisplayModes
import com.fenbevik.obvito.R.layout as LayoutRes
import com.fenbevik.obvito.R.string as StringRes
import com.fenbevik.obvito.R.id as ViewIds
import app.dialogs.AppUtils
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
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
import widget.AppWidgetProviderBase
import widget.BalanceDataLoader

internal class WidgetReport4x4Provider : AppWidgetProviderBase() {
    /**
     * A single loader is kept for the provider instance; onWidgetEnabled releases it and
     * bindSummaryText refreshes it.
     */
    private val helper = BalanceDataLoader()

    override val layoutId = LayoutRes.widget_report_4x4
    override val providerClass = WidgetReport4x4Provider::class.java

    override fun onUpdate(context: Context, remoteViews: RemoteViews, manager: AppWidgetManager, appWidgetId: Int) {
        applyColors(context, remoteViews)
        bindSummaryText(context, remoteViews)
        setupListAdapter(context, remoteViews)
        bindClickIntents(context, remoteViews)
        // This asks the list's remote factory to reload its rows; without it the list keeps
        // showing the rows from its previous load even after the totals above change.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, ViewIds.listReport)
    }

    override fun onWidgetEnabled(context: Context) {
        helper.release()
    }

    /**
     * Each colour is resolved from a theme attribute of the given context, so the widget follows
     * whatever theme that context carries.
     */
    private fun applyColors(context: Context, views: RemoteViews) {
        // 1) Text colors: month, labels, totals
        val textPrimary = context.resolveThemeAttr(AttrRes.textPrimary)
        val textSecondary = context.resolveThemeAttr(AttrRes.textSecondary)
        val textExpense = context.resolveThemeAttr(AttrRes.textExpense)
        val textIncome = context.resolveThemeAttr(AttrRes.textIncome)

        // Month and labels
        listOf(ViewIds.tvMonth, ViewIds.tvExpense, ViewIds.tvIncome, ViewIds.tvTitle).forEach {
            views.setTextColor(it, textPrimary)
        }

        // Amounts and labels
        views.setTextColor(ViewIds.tvBalanceAmount, textSecondary) // balance total text
        views.setTextColor(ViewIds.tvBalanceCurrencyStart, textSecondary) // balance currency
        views.setTextColor(ViewIds.tvBalanceCurrencyEnd, textSecondary) // balance currency

        views.setTextColor(ViewIds.tvBalanceSign, textSecondary) // balance sign text

        views.setTextColor(ViewIds.tvExpenseAmount, textExpense) // expenses total text
        views.setTextColor(ViewIds.tvExpenseCurrencyStart, textExpense)
        views.setTextColor(ViewIds.tvExpenseCurrencyEnd, textExpense)
        views.setTextColor(ViewIds.tvExpenseSign, textExpense) // expenses sign text

        views.setTextColor(ViewIds.tvIncomeAmount, textIncome) // income total text
        views.setTextColor(ViewIds.tvIncomeSign, textIncome) // income sign text
        views.setTextColor(ViewIds.tvIncomeCurrencyStart, textIncome)
        views.setTextColor(ViewIds.tvIncomeCurrencyEnd, textIncome)

        // 2) Header and input button tints
        views.setTintColor(ViewIds.bgReportHeader, context.resolveThemeAttr(AttrRes.headerTint))
        views.setTintColor(ViewIds.btnInput, context.resolveThemeAttr(AttrRes.buttonTint))

        // 3) Column text colors
        val listTextColors = context.resolveThemeAttr(AttrRes.captionText)
        listOf(ViewIds.tvColumnStart, ViewIds.tvColumnCenter, ViewIds.tvColumnEnd).forEach {
            views.setTextColor(it, listTextColors)
        }
    }

    private fun bindSummaryText(context: Context, views: RemoteViews) {
        // Refresh comes first because the date, expense and income reads below all go through this
        // same helper.
        helper.refresh(context)
        views.setTextViewText(ViewIds.tvTitle, context.getString(StringRes.reportTitle))

        // Sets a fixed 20sp size on the expense amount only; setAmountIndicator below is also
        // given a size resource for the same view.
        val amountTextSize = 20f
        views.setTextViewTextSize(ViewIds.tvExpenseAmount, TypedValue.COMPLEX_UNIT_SP, amountTextSize)

        views.setTextViewText(ViewIds.tvExpense, context.getString(StringRes.expense))
        views.setTextViewText(ViewIds.tvIncome, context.getString(StringRes.income))

        views.setTextViewText(ViewIds.tvMonth,
            AppUtils.formatDateWithLanguage(
                context,
                helper.getCurrentDate().time,
                context.getString(StringRes.monthFormat),
            )
        )

        val currencySymbol = context.getCurrencySymbol()
        val hasCurrencyDecimalPoint = context.hasCurrencyDecimals()

        val sumExpenses = helper.getExpense(context)
        val sumIncome = helper.getIncome(context)

        // Expenses (-)
        views.setCurrencyLabels(ViewIds.tvExpenseCurrencyStart, ViewIds.tvExpenseCurrencyEnd,
            currencySymbol, hasCurrencyDecimalPoint)
        views.setTextViewText(ViewIds.tvExpenseSign, "-")
        views.setTextViewText(
            ViewIds.tvExpenseAmount,
            context.formatCurrency(abs(sumExpenses)),
        )
        views.setAmountIndicator(context, ViewIds.tvExpenseAmount, textSizeRes = DisplayModes.amount, sign = "-")

        // Income (+)
        views.setCurrencyLabels(ViewIds.tvIncomeCurrencyStart, ViewIds.tvIncomeCurrencyEnd,
            currencySymbol, hasCurrencyDecimalPoint)
        views.setTextViewText(ViewIds.tvIncomeSign, "+")
        views.setTextViewText(
            ViewIds.tvIncomeAmount,
            context.formatCurrency(abs(sumIncome)),
        )
        views.setAmountIndicator(context, ViewIds.tvIncomeAmount, textSizeRes = DisplayModes.amount, sign = "+")

        // Balance (income - expenses), show "-" for negative
        views.setCurrencyLabels(ViewIds.tvBalanceCurrencyStart, ViewIds.tvBalanceCurrencyEnd,
            currencySymbol, hasCurrencyDecimalPoint)
        // Income 3000 and expenses 4500 give -1500, so the sign is "-" and the amount is 1500. A
        // zero or positive balance shows "+".
        val balanceSign = (sumIncome - sumExpenses).let { if (it < 0) "-" else "+" }
        views.setTextViewText(ViewIds.tvBalanceSign, balanceSign)
        views.setTextViewText(
            ViewIds.tvBalanceAmount,
            context.formatCurrency(abs((sumIncome - sumExpenses))),
        )
        // Uses the balance dimension resource in the slot where the other two rows pass the amount
        // resource.
        views.setAmountIndicator(context, ViewIds.tvBalanceAmount, DisplayModes.balance, sign = balanceSign)
    }

    private fun setupListAdapter(context: Context, views: RemoteViews) {
        val adapterIntent = Intent(context, ReportWidgetService::class.java)
        // The list's rows are supplied by the service that adapterIntent names, not set directly
        // on these views.
        views.setRemoteAdapter(ViewIds.listReport, adapterIntent)
    }

    /**
     * All three broadcasts target this provider and are dispatched in onReceiveAction.
     */
    private fun bindClickIntents(context: Context, views: RemoteViews) {
        val calendarIntent = Intent(context, WidgetReport4x4Provider::class.java)
        // The millisecond clock is truncated to an Int to serve as the request code.
        val calendarIntentId = System.currentTimeMillis().toInt()
        calendarIntent.action = "ACTION_LAUNCH_APP_OPEN_CALENDAR"
        calendarIntent.data = Uri.parse(calendarIntent.toUri(Intent.URI_INTENT_SCHEME))
        // FLAG_UPDATE_CURRENT replaces the extras of any matching existing PendingIntent instead
        // of keeping stale ones.
        val calendarPendingIntent = PendingIntent.getBroadcast(
            context, calendarIntentId, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        views.setOnClickPendingIntent(ViewIds.layoutContent, calendarPendingIntent)

        val inputIntent = Intent(context, WidgetReport4x4Provider::class.java)
        val inputIntentId = System.currentTimeMillis().toInt()
        inputIntent.action = "ACTION_CLICK_WIDGET_INPUT"
        inputIntent.data = Uri.parse(inputIntent.toUri(Intent.URI_INTENT_SCHEME))
        val inputPendingIntent = PendingIntent.getBroadcast(
            context, inputIntentId, inputIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        views.setOnClickPendingIntent(ViewIds.btnInput, inputPendingIntent)

        // No action is set here. This intent is the template for list rows, and a row's click
        // supplies the rest through a fill-in intent.
        val rowIntent = Intent(context, WidgetReport4x4Provider::class.java)
        val rowIntentId = System.currentTimeMillis().toInt()
        rowIntent.data = Uri.parse(rowIntent.toUri(Intent.URI_INTENT_SCHEME))
        // The template has to be mutable so that the fill-in intents from rows can be merged into
        // it.
        val rowTemplatePending = PendingIntent.getBroadcast(
            context, rowIntentId, rowIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        views.setPendingIntentTemplate(ViewIds.listReport, rowTemplatePending)
    }

    override fun onReceiveAction(context: Context, intent: Intent?) {
        // Only these three actions are handled. A null intent or any other action does nothing.
        when (intent?.action) {
            "ACTION_EDIT_DATA" -> openSplash(context, "ACTION_EDIT_DATA", intent)

            "ACTION_LAUNCH_APP_OPEN_CALENDAR" -> openSplash(context, "ACTION_LAUNCH_APP_OPEN_CALENDAR")

            "ACTION_CLICK_WIDGET_INPUT" -> openSplash(context, "ACTION_CLICK_WIDGET_INPUT")
        }
    }

    // Starts the splash screen with the given action, copying the data id when a source intent is given
    private fun openSplash(context: Context, action: String, intent: Intent? = null) {
        val splashIntent = Intent(context, SplashActivity::class.java).apply {
            this.action = action
            if (intent != null) {
                // A missing extra is copied as 0L.
                putExtra("EXTRA_ID_DATA", intent.getLongExtra("EXTRA_ID_DATA", 0L))
            }
            // NEW_TASK is required when starting an activity from a non-activity context.
            // CLEAR_TASK removes any existing task, so the splash screen starts alone.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.sendIntentAsPendingIntent(splashIntent)
    }
}
