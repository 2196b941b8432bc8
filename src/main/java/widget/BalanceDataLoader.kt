package widget

import android.content.Context
import app.dialogs.AppUtils
import com.fenbevik.obvito.arch.extensions.adjustMonthByRange
import java.util.Calendar

/**
 * Sums of the current month period for the balance and report widgets, computed as the report and
 * calendar screens do: expense (type 0) and income (type 1) within the period, and the carry-over
 * of everything before it plus the initial balance.
 */
class BalanceDataLoader {

    private var loaded = false
    private var currentDate: Calendar = Calendar.getInstance()
    private var expense = 0L
    private var income = 0L
    private var carryOver = 0L

    /** Reloads the sums for the period that holds today. */
    fun refresh(context: Context) {
        currentDate = Calendar.getInstance()
        val period = (currentDate.clone() as Calendar).apply { adjustMonthByRange(context) }
        val (start, end) = PendingIntentFactory.getMonthRange(context, period)
        expense = AppUtils.sumAmountByTypeAndPeriod(context, 0, start, end)
        income = AppUtils.sumAmountByTypeAndPeriod(context, 1, start, end)
        val initial = AppUtils.getSetting(context, "initial_balance") as? Long ?: 0L
        carryOver = AppUtils.sumAmountByTypeAndPeriod(context, 1, 0L, start - 1) + initial -
                AppUtils.sumAmountByTypeAndPeriod(context, 0, 0L, start - 1)
        loaded = true
    }

    /** Drops the loaded sums; the next read loads them again. */
    fun release() {
        loaded = false
    }

    private fun ensureLoaded(context: Context) {
        if (!loaded) refresh(context)
    }

    fun getCurrentDate(): Calendar = currentDate

    fun getExpense(context: Context): Long {
        ensureLoaded(context)
        return expense
    }

    fun getIncome(context: Context): Long {
        ensureLoaded(context)
        return income
    }

    /** Income minus expense of the period. */
    fun getBalance(context: Context): Long = getIncome(context) - getExpense(context)

    fun getCarryOver(context: Context): Long {
        ensureLoaded(context)
        return carryOver
    }
}
