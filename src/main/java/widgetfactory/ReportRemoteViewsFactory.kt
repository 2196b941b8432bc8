/*
 * Feeds a widget list from the daily_datas table. onDataSetChanged reloads and caches the rows of
 * the month period that holds today, and getCount, getViewAt and getItemId read that cached list
 * by position. Each row shows a formatted date, the category name and a signed amount coloured
 * from the theme. Its click fill-in carries the entry id, which is merged into the widget's click
 * template.
 */
package widgetfactory

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.dialogs.AppUtils
import app.obvito.db.DatabaseHelper
import app.obvito.db.Transaction
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.adjustMonthByRange
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.resolveThemeAttr
import java.util.Calendar
import widget.PendingIntentFactory

/**
 * Rows of the report widget's list: the entries of the current month period, newest first. A tap
 * on a row fills in ACTION_EDIT_DATA with the entry's id.
 */
class ReportRemoteViewsFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {

    private var items: List<Transaction> = emptyList()

    override fun onCreate() {}

    override fun onDataSetChanged() {
        // The period is found as BalanceDataLoader.refresh finds it, so the list covers the same
        // span as the widget's sums.
        val period = Calendar.getInstance().apply { adjustMonthByRange(context) }
        val (start, end) = PendingIntentFactory.getMonthRange(context, period)
        // Both bounds are bound as strings, and between includes both ends; entries on the same
        // date are ordered by id, so the row order stays fixed between reloads.
        items = DatabaseHelper(context).queryList(
            "select * from daily_datas where input_date between ? and ? order by input_date desc, id desc",
            arrayOf(start.toString(), end.toString())
        )
    }

    override fun onDestroy() {
        // With the list cleared, getCount returns 0 until the next onDataSetChanged.
        items = emptyList()
    }

    override fun getCount(): Int = items.size

    override fun getViewAt(position: Int): RemoteViews {
        val item = items[position]
        val views = RemoteViews(context.packageName, R.layout.widget_report_row)
        views.setTextViewText(
            R.id.rowDate,
            AppUtils.formatDateFromMillis(context, item.inputDate, context.getString(R.string.date_header_format))
        )
        // An id with no category shows an empty name instead of failing.
        views.setTextViewText(R.id.rowCategory, AppUtils.getCategory(context, item.categoryId)?.name ?: "")
        // Type 1 is income, shown with a plus sign; every other type gets a minus sign, so an
        // expense of 450 shows as "-" followed by formatCurrency(450).
        views.setTextViewText(R.id.rowAmount, (if (item.type == 1) "+" else "-") + context.formatCurrency(item.amount))
        views.setTextColor(
            R.id.rowAmount,
            context.resolveThemeAttr(if (item.type == 1) R.attr.textIncome else R.attr.textExpense)
        )
        // Only the action and id go here; the host merges them into the click template that the
        // widget provider set on the list.
        views.setOnClickFillInIntent(
            R.id.rowRoot,
            Intent().setAction("ACTION_EDIT_DATA").putExtra("EXTRA_ID_DATA", item.id)
        )
        return views
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * The entry's own id lets the host match rows across reloads, as hasStableIds declares.
     */
    override fun getItemId(position: Int): Long = items[position].id

    override fun hasStableIds(): Boolean = true
}
