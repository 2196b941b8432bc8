/*
 * Builds a month-totals widget: it sums expenses and incomes over the month range derived from the
 * calendar field, then writes each total with its own sign and currency labels. It also applies
 * theme colours and sets one factory-made PendingIntent on both the input button and the content
 * area. The calendar is shared state: it is created with the provider, replaced by onWidgetEnabled
 * through resetCalendar, and read both for the title and for the month range. onUpdate binds the
 * text first, then the colours, then the click intents. Amounts are always shown without a sign;
 * the sign goes in a separate view.
 */
package com.fenbevik.obvito.ui.widgetprovider.total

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
import com.fenbevik.obvito.arch.extensions.setCurrencyLabels
import com.fenbevik.obvito.arch.extensions.setTintColor
import widget.AppWidgetProviderBase
import widget.PendingIntentFactory
import java.util.Calendar

internal class WidgetTotalProvider : AppWidgetProviderBase() {
    /**
     * It holds the month that is shown and summed. The code here never advances it, and only
     * replaces it with the current time.
     */
    private var calendar: Calendar = Calendar.getInstance()

    override val layoutId = LayoutRes.widget_total
    override val providerClass = WidgetTotalProvider::class.java

    override fun onUpdate(context: Context, remoteViews: RemoteViews, manager: AppWidgetManager, appWidgetId: Int) {
        bindTotals(context, remoteViews)
        applyColors(context, remoteViews)
        bindClickIntents(context, remoteViews)
    }

    override fun onWidgetEnabled(context: Context) {
        // Enabling the widget resets the month to the one containing the current time.
        resetCalendar()
    }

    private fun applyColors(context: Context, views: RemoteViews) {
        // 1) Text colors: month, labels, totals
        val textPrimary = context.resolveThemeAttr(AttrRes.textPrimary)
        val textSecondary = context.resolveThemeAttr(AttrRes.textSecondary)
        val textExpense = context.resolveThemeAttr(AttrRes.textExpense)
        val textIncome = context.resolveThemeAttr(AttrRes.textIncome)

        // 1.1) Header tint
        views.setTintColor(ViewIds.bgTotalHeader, context.resolveThemeAttr(AttrRes.headerTint))

        // 1.2) Month row
        views.setTextColor(ViewIds.tvMonth, textPrimary) // month label

        // 1.3) Expense row
        views.setTextColor(ViewIds.tvExpenseTotal, textExpense) // expense total
        views.setTintColor(ViewIds.ivExpenseIcon, textExpense)
        views.setTextColor(ViewIds.tvExpenseCurrencyStart, textExpense) // expense currency
        views.setTextColor(ViewIds.tvExpenseCurrencyEnd, textExpense) // expense currency

        // 1.4) Income row
        views.setTextColor(ViewIds.tvIncome, textIncome) // income total
        views.setTintColor(ViewIds.ivIncomeIcon, textIncome)
        views.setTextColor(ViewIds.tvIncomeTotalCurrencyStart, textIncome) // income currency
        views.setTextColor(ViewIds.tvIncomeTotalCurrencyEnd, textIncome) // income currency

        // 1.5) Balance row
        views.setTextColor(ViewIds.tvBalanceTotal, textSecondary) // balance total
        views.setTintColor(ViewIds.ivBalanceIcon, textSecondary)
        views.setTextColor(ViewIds.tvBalanceTotalCurrencyStart, textSecondary) // balance currency
        views.setTextColor(ViewIds.tvBalanceTotalCurrencyEnd, textSecondary) // balance currency

        // 2) Input button tint
        views.setTintColor(ViewIds.btnInput, context.resolveThemeAttr(AttrRes.buttonTint))

        // 3) Sign colors
        views.setTextColor(ViewIds.tvExpenseSign, context.resolveThemeAttr(AttrRes.textExpense)) // "-"
        views.setTextColor(ViewIds.tvIncomeSign, context.resolveThemeAttr(AttrRes.textIncome)) // "+"
        views.setTextColor(ViewIds.tvBalanceTotalSign, context.resolveThemeAttr(AttrRes.textSecondary)) // balance sign

        // 4) Caption text colors
        val listTextColors = context.resolveThemeAttr(AttrRes.captionText)
        val listTextViewIds = arrayOf(
            ViewIds.tvCaptionTop,
            ViewIds.tvCaptionExpense,
            ViewIds.tvCaptionIncome,
            ViewIds.tvCaptionBottom,
        )
        for (id in listTextViewIds) {
            views.setTextColor(id, listTextColors)
        }
    }

    /**
     * All three formatters drop the sign with abs, so -2500 becomes the formatted 2500 and the
     * sign view shows direction.
     */
    private fun formatBalance(context: Context, setValue: Long) = context.formatCurrency(abs(setValue))

    private fun formatExpenses(context: Context, setValue: Long) = context.formatCurrency(abs(setValue))

    private fun formatIncome(context: Context, setValue: Long) = context.formatCurrency(abs(setValue))

    private fun bindTotals(context: Context, views: RemoteViews) {
        // The title and the sum range are both taken from the same calendar, so the month named
        // matches the period summed.
        bindMonthTitle(context, views)

        // The start and end millis come back as a pair that is destructured here.
        val (startMillis, endMillis) = PendingIntentFactory.getMonthRange(context, calendar)
        // Type code 0 is read as expenses and 1 as income; the same range bounds both sums.
        val sumExpenses = AppUtils.sumAmountByTypeAndPeriod(context, 0, startMillis, endMillis)
        val sumIncome = AppUtils.sumAmountByTypeAndPeriod(context, 1, startMillis, endMillis)

        val currencySymbol = context.getCurrencySymbol()
        val hasCurrencyDecimalPoint = context.hasCurrencyDecimals()

        // Expenses
        views.setTextViewText(ViewIds.tvExpenseTotal, formatExpenses(context, sumExpenses))
        views.setTextViewText(ViewIds.tvExpenseSign, "-")
        views.setCurrencyLabels(ViewIds.tvExpenseCurrencyStart, ViewIds.tvExpenseCurrencyEnd,
            currencySymbol, hasCurrencyDecimalPoint)
        // The Long sum is converted to Double for the indicator.
        views.setAmountIndicator(context, ViewIds.tvExpenseTotal, textSizeRes = DisplayModes.amount, amount = sumExpenses.toDouble(), sign = "-")

        // Income
        views.setTextViewText(ViewIds.tvIncome, formatIncome(context, sumIncome))
        views.setTextViewText(ViewIds.tvIncomeSign, "+")
        views.setCurrencyLabels(ViewIds.tvIncomeTotalCurrencyStart, ViewIds.tvIncomeTotalCurrencyEnd,
            currencySymbol, hasCurrencyDecimalPoint)
        views.setAmountIndicator(context, ViewIds.tvIncome, textSizeRes = DisplayModes.amount, amount = sumIncome.toDouble(), sign = "+")

        // Balance (income - expenses), show "-" for negative
        val balanceSign = if (sumIncome - sumExpenses < 0) "-" else ""
        views.setTextViewText(ViewIds.tvBalanceTotal, formatBalance(context, sumIncome - sumExpenses))
        views.setTextViewText(ViewIds.tvBalanceTotalSign, balanceSign)
        views.setCurrencyLabels(ViewIds.tvBalanceTotalCurrencyStart, ViewIds.tvBalanceTotalCurrencyEnd,
            currencySymbol, hasCurrencyDecimalPoint)
        // Unlike the rows above, the balance row passes no sign, only the signed balance as a
        // Double.
        views.setAmountIndicator(context, ViewIds.tvBalanceTotal, textSizeRes = DisplayModes.amount, amount = (sumIncome - sumExpenses).toDouble())
    }

    /** Replaces the calendar with a fresh one */
    private fun resetCalendar() {
        // Calendar.getInstance yields the current time in the default time zone and locale.
        calendar = Calendar.getInstance()
    }

    /** Format and bind the localized month title */
    private fun bindMonthTitle(context: Context, views: RemoteViews) {
        val title = AppUtils.formatDateWithLanguage(
            context,
            calendar.time,
            context.resources.getString(StringRes.monthFormat)
        )
        views.setTextViewText(ViewIds.tvMonth, title)
    }

    private fun bindClickIntents(context: Context, views: RemoteViews) {
        // The button and the content area share one PendingIntent, made with request code 0, so
        // both clicks send the same intent.
        val appWidgetClickSplash = PendingIntentFactory.createPendingIntent(context, 0)
        views.setOnClickPendingIntent(ViewIds.btnInput, appWidgetClickSplash)

        views.setOnClickPendingIntent(ViewIds.layoutContent, appWidgetClickSplash)
    }
}
