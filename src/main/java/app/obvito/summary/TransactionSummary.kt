package app.obvito.summary

/**
 * Display values for one summary. The text fields stay null until filled.
 */
class TransactionSummary {
    //textview
    var balance: String? = null
    var income: String? = null
    var expense: String? = null

    //top + last month balance
    var carryoverBalance: String? = null

    //last month balance
    var carryover: String? = null

    //color of text balance
    var balanceColor: Int = 0

    //layout carry balance
    var isCarryoverVisible: Boolean = true //false: gone
}
