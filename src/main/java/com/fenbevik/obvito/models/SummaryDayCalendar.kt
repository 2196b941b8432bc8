package com.fenbevik.obvito.models

/**
 * Display values for one summary. The text fields stay null until filled.
 */
class SummaryDayCalendar {
    //textview
    var textBalance: String? = null
    var textIncome: String? = null
    var textExpenses: String? = null

    //top + last month balance
    var textTotal: String? = null

    //last month balance
    var textCarry: String? = null

    //color of text balance
    var textBalanceColor: Int = 0

    //layout carry balance
    var layoutLastMonthBalanceIsVisible: Boolean = true //false: gone
}
