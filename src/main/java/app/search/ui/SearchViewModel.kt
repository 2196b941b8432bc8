package app.search.ui

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.obvito.db.CategoryDao
import app.obvito.db.DatabaseHelper
import app.obvito.db.Transaction
import app.obvito.summary.TransactionSummary
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.arch.extensions.collectYears
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.getThemeColor

/**
 * Searches daily_datas by memo or category name and fiscal year (-1 = all years) for SearchFragment.
 */
class SearchViewModel(private val context: Context) {
    private val database = DatabaseHelper(context)
    private var all: List<Transaction> = emptyList()
    private var pending = false
    private val items = MutableLiveData<List<Transaction>>()
    private val years = MutableLiveData<List<Int>>()

    init { reload() }

    fun database() = database
    fun isPending() = pending
    fun setPending(value: Boolean) { pending = value }
    fun itemsLiveData(): LiveData<List<Transaction>> = items
    fun categoryIdsLiveData(): LiveData<List<Int>> = years

    /**
     * Rereads all entries, newest first, each with its category in fixedCost (the edit form opened
     * from a result preselects it, as from the calendar), and the fiscal years they fall in.
     */
    fun reload() {
        val categories = CategoryDao(context).getAll().associateBy { it.id.toInt() }
        all = database.fetchAllTransactions().onEach { it.fixedCost = categories[it.categoryId] }
            .sortedByDescending { it.inputDate }
        years.value = ArrayList(all).collectYears(context)
    }

    /** A blank text gives no results; the text matches the memo or the category's shown name. */
    fun search(string: String, category: Int) {
        items.value = if (string.isBlank()) emptyList() else all.filter {
            (it.memo.contains(string, ignoreCase = true) ||
                it.fixedCost?.getLocalizedName(context)?.contains(string, ignoreCase = true) == true) &&
                (category == -1 || arrayListOf(it).collectYears(context).first() == category)
        }
    }

    /** Income (type 1), expense (type 0) and their balance over the given entries. */
    fun buildSummary(list: List<Transaction>): TransactionSummary {
        val income = list.filter { it.type == 1 }.sumOf { it.amount }
        val expense = list.filter { it.type != 1 }.sumOf { it.amount }
        val cur = context.getCurrencySymbol()
        return TransactionSummary().apply {
            this.income = "${context.formatCurrency(income)}$cur"
            this.expense = "${context.formatCurrency(expense)}$cur"
            balance = "${context.formatCurrency(income - expense)}$cur"
            balanceColor = context.getThemeColor(if (income - expense > 0) AttrRes.amountPositiveColor else AttrRes.amountNegativeColor)
            isCarryoverVisible = false
        }
    }
}
