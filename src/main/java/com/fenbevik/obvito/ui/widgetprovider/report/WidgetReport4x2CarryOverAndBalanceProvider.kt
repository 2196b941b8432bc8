/*
 * Fills a two-row report widget with the date, expense, income, their difference, a carried-over
 * amount, and the total of that difference plus the carry-over, all colored from the theme.
 * onUpdate applies colors, then texts, then a root click intent to the RemoteViews it receives.
 * setTexts refreshes the shared BalanceDataLoader once and reads expense, income and carry-over
 * from it. It derives the balance and the total locally. A tap returns to this provider as a
 * broadcast, and onReceiveAction starts SplashActivity with the same action.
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

class WidgetReport4x2CarryOverAndBalanceProvider : AppWidgetProviderBase() {

    override val layoutId: Int = LayoutRes.widget_report_4x2_carry_over_and_balance

    override val providerClass: Class<*> = WidgetReport4x2CarryOverAndBalanceProvider::class.java

    /**
     * 文字色を設定
     */
    private fun setTextColors(context: Context, views: RemoteViews) {
        // The date and every label use the secondary text color, resolved from the context's
        // theme.
        listOf(
            ViewIds.dateText, ViewIds.expenseLabel, ViewIds.incomeLabel,
            ViewIds.balanceLabel, ViewIds.carryOverLabel, ViewIds.totalLabel
        ).forEach { id ->
            views.setTextColor(id, context.resolveThemeAttr(AttrRes.subTextColor))
        }

        // The balance, carry-over and total amounts, with their signs and currency labels, use the
        // main text color. The main currency labels belong to the total row.
        listOf(
            ViewIds.balanceAmount, ViewIds.carryOverAmount, ViewIds.totalAmount,
            ViewIds.mainCurrencyPrefix, ViewIds.mainCurrencySuffix, ViewIds.carryOverCurrencyPrefix, ViewIds.carryOverCurrencySuffix,
            ViewIds.balanceCurrencyPrefix, ViewIds.balanceCurrencySuffix, ViewIds.carryOverSign, ViewIds.balanceSign,
            ViewIds.totalSign
        ).forEach { id ->
            views.setTextColor(id, context.resolveThemeAttr(AttrRes.mainTextColor))
        }

        // The expense and income rows each use their own theme color on the amount, sign and both
        // currency labels, so all four views in a row match.
        views.setTextColor(ViewIds.expenseAmount, context.resolveThemeAttr(AttrRes.expenseTextColor))
        views.setTextColor(ViewIds.expenseSign, context.resolveThemeAttr(AttrRes.expenseTextColor))
        views.setTextColor(ViewIds.expenseCurrencyPrefix, context.resolveThemeAttr(AttrRes.expenseTextColor))
        views.setTextColor(ViewIds.expenseCurrencySuffix, context.resolveThemeAttr(AttrRes.expenseTextColor))
        views.setTextColor(ViewIds.incomeAmount, context.resolveThemeAttr(AttrRes.incomeTextColor))
        views.setTextColor(ViewIds.incomeSign, context.resolveThemeAttr(AttrRes.incomeTextColor))
        views.setTextColor(ViewIds.incomeCurrencyPrefix, context.resolveThemeAttr(AttrRes.incomeTextColor))
        views.setTextColor(ViewIds.incomeCurrencySuffix, context.resolveThemeAttr(AttrRes.incomeTextColor))
        views.setTintColor(ViewIds.backgroundLayer, context.resolveThemeAttr(AttrRes.backgroundColor))
        views.setTintColor(ViewIds.contentLayer, context.resolveThemeAttr(AttrRes.surfaceColor))

        // All three dividers are tinted with dividerColor.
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
        val rootId = ViewIds.widgetRoot
        // The request code is the clock cut to its low 32 bits and may be negative.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, and FLAG_MUTABLE
        // states the mutability that Android 12 and later require.
        views.setOnClickPendingIntent(
            rootId,
            PendingIntent.getBroadcast(
                context,
                System.currentTimeMillis().toInt(),
                Intent(context, WidgetReport4x2CarryOverAndBalanceProvider::class.java).apply {
                    action = "ACTION_CLICK_WIDGET_INPUT"
                    // Data is set after the action, so the URI from toUri encodes the action and
                    // the component. This makes the intent distinct under filterEquals from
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
        // This must run before the getters below so that every figure comes from one refresh.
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
            ViewIds.carryOverLabel, context.getString(StringRes.carryOverLabel)
        )
        views.setTextViewText(
            ViewIds.totalLabel, context.getString(StringRes.totalLabel)
        )
        views.setTextViewText(
            ViewIds.dateText, AppUtils.formatDateWithLanguage(
                context,
                dataHelper.getCurrentDate().time,
                context.getString(StringRes.reportDateFormat)
            )
        )

        // The symbol and the decimal flag are read once and passed to all five setCurrencyLabels
        // calls.
        val symbol = context.getCurrencySymbol()
        val hasDecimal = context.hasCurrencyDecimals()
        views.setCurrencyLabels(ViewIds.expenseCurrencyPrefix, ViewIds.expenseCurrencySuffix, symbol, hasDecimal)

        val expense = dataHelper.getExpense(context)
        val income = dataHelper.getIncome(context)
        // The balance is derived here rather than read from the loader. For example, income 30000
        // and expense 42000 give -12000.
        val balance = income - expense
        val carryOver = dataHelper.getCarryOver(context)

        // Expense is shown as an absolute value next to a fixed "-" sign view. A stored expense of
        // 800 and one of -800 both appear as "-" and 800.
        views.setTextViewText(
            ViewIds.expenseAmount,
            context.formatCurrency(abs(expense.toDouble()))
        )
        views.setTextViewText(ViewIds.expenseSign, "-")
        views.setAmountIndicator(
            context,
            ViewIds.expenseAmount,
            textSizeRes = DisplayModes.normal,
            amount = expense.toDouble(),
            sign = "-"
        )

        views.setCurrencyLabels(ViewIds.incomeCurrencyPrefix, ViewIds.incomeCurrencySuffix, symbol, hasDecimal)
        views.setTextViewText(
            ViewIds.incomeAmount,
            context.formatCurrency(abs(income.toDouble()))
        )
        // Income always carries "+" and, like expense, shows its absolute value.
        views.setTextViewText(ViewIds.incomeSign, "+")
        views.setAmountIndicator(
            context,
            ViewIds.incomeAmount,
            textSizeRes = DisplayModes.normal,
            amount = income.toDouble(),
            sign = "+"
        )

        views.setCurrencyLabels(ViewIds.balanceCurrencyPrefix, ViewIds.balanceCurrencySuffix, symbol, hasDecimal)
        views.setTextViewText(
            ViewIds.balanceAmount,
            context.formatCurrency(abs(balance.toDouble()))
        )
        // Zero counts as positive, and only a negative balance gets "-". Continuing the example,
        // -12000 shows "-" and formatCurrency(12000.0).
        views.setTextViewText(ViewIds.balanceSign, if (balance < 0) "-" else "+")
        // Only the balance row uses the large text size; every other row uses the normal size.
        views.setAmountIndicator(
            context,
            ViewIds.balanceAmount,
            DisplayModes.large,
            amount = balance.toDouble(),
            sign = if (balance < 0) "-" else "+"
        )

        views.setCurrencyLabels(ViewIds.carryOverCurrencyPrefix, ViewIds.carryOverCurrencySuffix, symbol, hasDecimal)
        views.setTextViewText(
            ViewIds.carryOverAmount,
            context.formatCurrency(abs(carryOver.toDouble()))
        )
        // The carry-over row uses the same sign rule as the balance: below zero gives "-", and
        // otherwise "+".
        views.setTextViewText(ViewIds.carryOverSign, if(carryOver < 0) "-" else "+")
        views.setAmountIndicator(
            context,
            ViewIds.carryOverAmount,
            textSizeRes = DisplayModes.normal,
            amount = carryOver.toDouble(),
            sign = if (carryOver < 0) "-" else "+"
        )

        // Continuing the example, a balance of -12000 plus a carry-over of 5000 gives -7000. That
        // total is shown as "-" and 7000.
        val resultBalance = balance + carryOver

        // In this layout the main currency labels frame the total amount.
        views.setCurrencyLabels(ViewIds.mainCurrencyPrefix, ViewIds.mainCurrencySuffix, symbol, hasDecimal)
        views.setTextViewText(
            ViewIds.totalAmount,
            context.formatCurrency(abs(resultBalance.toDouble()))
        )
        views.setTextViewText(ViewIds.totalSign, if (resultBalance < 0) "-" else "+")
        views.setAmountIndicator(
            context,
            ViewIds.totalAmount,
            textSizeRes = DisplayModes.normal,
            amount = resultBalance.toDouble(),
            sign = if (resultBalance < 0) "-" else "+"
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
