package model

import com.fenbevik.obvito.R

/**
 * What the calendar shows per day (the "amount_calendar" setting holds the ordinal): income and
 * expense separately, or only their sum.
 */
enum class AmountType(private val label: Int) {
    INCOME_AND_EXPENSE(R.string.amount_calendar_income_and_expense),
    ONLY_SUM_AMOUNT(R.string.amount_calendar_only_sum);

    fun labelRes(): Int = label
}
