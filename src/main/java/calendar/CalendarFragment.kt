/*
 * Shows one month of transactions as a calendar, a list of that month's entries, and a summary of
 * income, expense, balance and an optional carryover. currentDate anchors everything: showDate
 * stores it and sets the calendar range, and loadItems queries the month bounds derived from it
 * into items and rebuilds the adapter. updateCalendarMarks then totals items per day for the
 * calendar cells, and updateSummary reads the same bounds for its totals. The month buttons,
 * calendar swipes and the month picker all run showDate, loadItems and updateSummary in that
 * order, and onResume repeats the last two.
 */
package calendar

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertDialogFragment
import app.dialog.MonthYearPickerFragment
import app.dialogs.AppUtils
import app.obvito.db.Category
import app.obvito.db.CategoryDao
import app.obvito.db.DatabaseHelper
import app.obvito.db.Transaction
import app.obvito.summary.TransactionSummary
import preferences.AppPreferences
import com.fenbevik.obvito.R
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.dimen as DimenRes
import com.fenbevik.obvito.R.id as IdRes
import com.fenbevik.obvito.R.menu as MenuRes
import com.fenbevik.obvito.R.string as StringRes
import app.search.ui.SearchFragment
import app.ui.base.BaseFragment2
import app.ui.binding.CalendarBinding
import com.fenbevik.obvito.arch.extensions.adjustToMonthRange
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.getPeriodBounds
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.setOnDelayedClickListener
import com.fenbevik.obvito.arch.extensions.smoothScrollToItem
import com.fenbevik.obvito.ui.input.CalendarInputActivity
import com.fenbevik.obvito.ui.input.InputFragment
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.ui.views.CalendarView
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

class CalendarFragment : BaseFragment2(), CalendarAdapter.Listener, SwipeCallback.Listener {

    /**
     * Assigned in onCreateView; any access before that throws, so every use here happens from
     * onViewCreated onward.
     */
    private lateinit var binding: CalendarBinding
    /**
     * Stays null until setupRecyclerView runs, and is replaced with a new adapter on every
     * successful loadItems, so callers use safe calls.
     */
    private var adapter: CalendarAdapter? = null
    /**
     * Kept so setupRecyclerView can detach the previous helper before attaching a new one;
     * otherwise two helpers would react to the same swipe.
     */
    private var touchHelper: ItemTouchHelper? = null
    // カレンダーの基準日
    private var currentDate: Date = AppUtils.helper.getStartOfToday().time

    // リスト表示用アイテム
    private val items = ArrayList<Transaction>()

    /**
     * Opens a fresh DatabaseHelper on each call instead of keeping one on the fragment.
     */
    private fun deleteItem(context: Context, d: Transaction?) {
        val helper = DatabaseHelper(context)
        // A null item is ignored, and delete failures are only printed.
        if (d != null) { try { helper.delete(d) } catch (e: Exception) { e.printStackTrace() } }
    }

    /**
     * Null when the fragment is detached or its host is some other activity.
     */
    private val mainActivity: MainActivity?
        get() = context as? MainActivity

    // 表示用月の境界日取得
    private fun getMonthBoundary(start: Boolean): Long {
        // With no context this returns 0 for both bounds, so callers then query from epoch 0 to 0.
        val ctx = context ?: return 0
        val calc = Calendar.getInstance().apply { time = currentDate }
        val map = ctx.getPeriodBounds(calendar = calc)
        // getPeriodBounds is read as a map whose first key is the period start and whose first
        // value is the period end; an empty map gives 0 for either.
        val key = map.keys.firstOrNull() ?: 0L
        val e = map.values.firstOrNull() ?: 0L
        return if (start) key else e
    }

    // 入力画面へ遷移
    private fun startInputActivity(y: Int, m: Int, d: Int) {
        val calendar = Calendar.getInstance().apply {
            // clear() zeroes every field first, so the result is local midnight of the given day;
            // m follows Calendar.MONTH and is zero-based (0 is January).
            clear()
            set(Calendar.YEAR, y)
            set(Calendar.MONTH, m)
            set(Calendar.DAY_OF_MONTH, d)
        }
        val a = activity as MainActivity
        // The date is passed as a Date extra under "EXTRA_DATE" for CalendarInputActivity to read.
        val intent = Intent(a, CalendarInputActivity::class.java).apply { putExtra("EXTRA_DATE", calendar.time) }
        mainActivity?.startActivity(intent)
    }

    private fun onDeleteConfirmed(item: Transaction, position: Int, dialog: DialogInterface, which: Int) {
        val ctx = activity as Context
        // loadItems rebuilds the adapter from the database afterwards, so the removeItem call only
        // covers the list until that reload replaces it.
        deleteItem(ctx, item)
        adapter?.removeItem(position)
        loadItems()
        updateSummary()
    }

    private fun onUpdateConfirmed(item: Transaction, position: Int, dialog: DialogInterface, which: Int) {
        val ctx = activity as Context
        deleteItem(ctx, item)
        adapter?.removeItem(position)
        // Unlike the delete path, this also re-runs showDate, which recomputes the calendar range
        // from currentDate before the list reloads.
        showDate(currentDate)
        loadItems()
        updateSummary()
    }

    private fun onPreviousMonthClick(view: View) { shiftMonth(true) }
    private fun onNextMonthClick(view: View) { shiftMonth(false) }

    private fun shiftMonth(isPrevious: Boolean) {
        val calendar = Calendar.getInstance()
        calendar.time = currentDate
        // Calendar.add clamps the day to the target month, e.g. 31 January plus one month gives 28
        // or 29 February.
        calendar.add(Calendar.MONTH, if (isPrevious) -1 else 1)
        // showDate must run first because it writes currentDate, which loadItems and updateSummary
        // read for their month bounds.
        showDate(calendar.time)
        loadItems()
        updateSummary()
    }

    private fun setupRecyclerView() {
        val ctx = context ?: return
        binding.rvItems.run {
            layoutManager = LinearLayoutManager(ctx)
            itemAnimator = DefaultItemAnimator()
            // A new adapter is built on every call and handed the shared items list, so the list
            // shows whatever loadItems has just collected.
            this@CalendarFragment.adapter = CalendarAdapter(ctx, this@CalendarFragment)
            adapter = this@CalendarFragment.adapter
            this@CalendarFragment.adapter?.setItems(items)
        }
        // Turned off so the list scrolls together with its enclosing layout instead of on its own.
        binding.rvItems.isNestedScrollingEnabled = false
        // Drag directions are 0 and only left swipes are enabled, so onMove never gets drag events
        // and onSwiped normally sees LEFT.
        val callback = SwipeCallback(0, ItemTouchHelper.LEFT, this)
        touchHelper?.attachToRecyclerView(null)
        touchHelper = ItemTouchHelper(callback).also { it.attachToRecyclerView(binding.rvItems) }
    }

    private fun updateSummary() {
        val summary = TransactionSummary()
        val ctx = context ?: return
        val cur = requireContext().getCurrencySymbol()
        val start = getMonthBoundary(true)
        val end = getMonthBoundary(false)
        val h = AppUtils.helper
        // The end bound minus one is passed, so the sum covers start up to just before end, while
        // loadItems uses the inclusive end.
        val income = h.sumAmountByTypeAndPeriod(ctx, 1, start, end - 1)
        summary.income = "${requireContext().formatCurrency(income)}$cur"
        val expense = h.sumAmountByTypeAndPeriod(ctx, 0, start, end - 1)
        summary.expense = "${requireContext().formatCurrency(expense)}$cur"
        // Type 1 is income and type 0 expense. Balance is income minus expense. Above zero takes
        // the positive colour; zero or below takes the negative one.
        val bal = income - expense
        summary.balance = "${requireContext().formatCurrency(bal)}$cur"
        summary.balanceColor = if (bal > 0) ctx.getThemeColor(AttrRes.amountPositiveColor) else ctx.getThemeColor(AttrRes.amountNegativeColor)
        // The carryover row appears only when the disp_carryover setting equals 1.
        if (h.getSetting(activity, "disp_carryover") == 1) {
            summary.isCarryoverVisible = true
            // carry is one millisecond before the month start, so the sums below cover everything
            // from epoch 0 up to the end of the previous period.
            val carry = Calendar.getInstance().apply { timeInMillis = start; add(Calendar.MILLISECOND, -1) }
            val mIn = h.sumAmountByTypeAndPeriod(context, 0, 0, carry.time.time)
            val mOut = h.sumAmountByTypeAndPeriod(context, 1, 0, carry.time.time)
            val initial = h.getSetting(activity, "initial_balance") as? Long ?: 0L
            // Carryover is the earlier type 1 (income) sum plus the initial_balance setting minus
            // the earlier type 0 (expense) sum. For example, earlier income 10000, initial 5000
            // and earlier expense 8000 give 7000, and carryoverBalance then adds this month's
            // balance to it.
            val total = mOut + initial - mIn
            summary.carryover = "${requireContext().formatCurrency(total)}${requireContext().getCurrencySymbol()}"
            summary.carryoverBalance = "${requireContext().formatCurrency(bal + total)}${requireContext().getCurrencySymbol()}"
        } else { summary.isCarryoverVisible = false }
        adapter?.setSummary(summary)
    }

    private fun updateCalendarMarks() {
        // Per-day totals keyed by "MMdd". Type 1 goes to incMap and every other type to expMap;
        // two expenses of 500 and 300 on 5 March give expMap["0305"] = 800.
        val expMap = HashMap<String, Long>()
        val incMap = HashMap<String, Long>()
        for (d in items) {
            val dateStr = AppUtils.helper.formatDateFromMillis(context, d.inputDate, "MMdd")
            if (d.type == 1) {
                val c = incMap[dateStr]
                if (c != null) incMap[dateStr] = c + d.amount else incMap[dateStr] = d.amount
            } else {
                val c = expMap[dateStr]
                if (c != null) expMap[dateStr] = c + d.amount else expMap[dateStr] = d.amount
            }
        }
        // Skipped without a context, which leaves the calendar cells as they were.
        context?.let { binding.calendarView.setAmounts(expMap, incMap, it) }
    }

    private fun showDate(date: Date) {
        // Returns before touching currentDate, so a detached fragment keeps its previous anchor
        // date.
        if (context == null) return
        currentDate = date
        val h = AppUtils.helper
        // The week start for the grid, taken from the day_start_calendar setting; 1 is used when
        // the setting is missing or not an Int.
        val dayStart = h.getSetting(activity, "day_start_calendar") as? Int ?: 1
        // currentDate was already assigned above, so getMonthBoundary here returns the bounds of
        // the new date's month.
        val s = Calendar.getInstance().apply { timeInMillis = currentDate.time; timeInMillis = getMonthBoundary(true) }
        val e = Calendar.getInstance().apply { timeInMillis = getMonthBoundary(false) }
        binding.calendarView.setCalendarRange(s, e, dayStart)
        binding.titleView.text = h.formatDateWithLanguage(context, currentDate, getString(StringRes.header_calendar_date))
    }

    private fun placeContent() {
        // The header is detached from its current parent first because a view with a parent cannot
        // be added to another ViewGroup.
        val parent = binding.headerContainer.parent as? ViewGroup
        parent?.removeView(binding.headerContainer)
        // On screens shorter than small_screen_size the header goes inside the scroll view so it
        // scrolls with the content; taller screens keep it fixed in the root and hide the scroll
        // view.
        if (resources.displayMetrics.heightPixels < resources.getDimension(DimenRes.small_screen_size)) {
            binding.scrollView.addView(binding.headerContainer)
            binding.scrollView.visibility = View.VISIBLE
        } else {
            binding.root.addView(binding.headerContainer)
            binding.scrollView.visibility = View.GONE
        }
    }

    private fun loadItems() {
        val selectionArgs = arrayOf("", "")
        val start = getMonthBoundary(true)
        val end = getMonthBoundary(false)
        // The shared list is emptied first, so a failed query leaves it empty or only partly
        // filled, and the calendar marks below reflect that.
        items.clear()
        val dbHelper = DatabaseHelper(requireContext())
        val categoryDao = CategoryDao(requireContext())
        var cursor: Cursor? = null
        try {
            val sql = "SELECT d.*, c.name, " +
                    "c.color FROM daily_datas d " +
                    "LEFT JOIN categories c ON c.id = d.category_id  WHERE input_date" +
                    " between ? and ? ORDER BY input_date DESC"
            selectionArgs[0] = start.toString()
            selectionArgs[1] = end.toString()
            cursor = dbHelper.rawQuery(sql, selectionArgs)
            val categories = categoryDao.getAll()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Columns 0–8 come from d.*; columns 9 and 10 are then read as the joined
                    // c.name and c.color.
                    val d = Transaction(
                        cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getLong(6), cursor.getLong(7), cursor.getLong(8)
                    )
                    // Matches the row's category id in column 4 against the loaded categories;
                    // with no match, fixedCost is left unset.
                    val category = categories.firstOrNull { it.id.toInt() == cursor.getInt(4) }
                    val type = category?.let {
                        // A category whose categoryId is 0 takes the "none" icon (categorynashi) in place
                        // of its own type.
                        if (it.categoryId.toInt() == 0) R.mipmap.categorynashi else it.type
                    }
                    if (category != null) {
                        d.fixedCost = (
                            Category(
                                cursor.getInt(4).toLong(), cursor.getString(9)!!, cursor.getInt(4),
                                type ?: 0, cursor.getString(10)!!
                            )
                        )
                    }
                    items.add(d)
                }
                cursor.close()
                // The adapter is rebuilt only after a successful load; a null cursor detaches the
                // adapter instead.
                setupRecyclerView()
            } else { binding.rvItems.adapter = null }
        } catch (e: Exception) { e.printStackTrace() } finally { cursor?.close() }
        // Runs even after a failure, so the calendar marks always match whatever items now holds.
        updateCalendarMarks()
    }

    /**
     * A no-op, since the callback is created with no drag directions.
     */
    override fun onMove(vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder, f: Int, to: Int) {}

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is CalendarAdapter.ItemViewHolder) {
            val d = viewHolder.data
            if (direction == ItemTouchHelper.LEFT) {
                // Rows with a positive fixedCostSettingId confirm through onDeleteConfirmed; all
                // other rows show the description10 text and go through onUpdateConfirmed.
                if (d!!.fixedCostSettingId > 0L) {
                    val title = getString(StringRes.delete_item_title)
                    val msg = getString(StringRes.delete_item_description)
                    // The tag check keeps a second dialog from opening while one is already
                    // showing.
                    if (childFragmentManager.findFragmentByTag("DIALOG_TAG") == null) {
                        val frag = AlertDialogFragment.newInstance(title, msg)
                        frag.setPositiveListener { dialog, which -> onDeleteConfirmed(d, position, dialog, which) }
                        frag.setCancelable(false); frag.show(childFragmentManager, "DIALOG_TAG")
                    }
                } else {
                    val title = getString(StringRes.delete_item_title)
                    val msg = getString(StringRes.delete_item_description10)
                    if (childFragmentManager.findFragmentByTag("DIALOG_TAG") == null) {
                        val frag = AlertDialogFragment.newInstance(title, msg)
                        frag.setPositiveListener { dialog, which -> onUpdateConfirmed(d, position, dialog, which) }
                        frag.setCancelable(false); frag.show(childFragmentManager, "DIALOG_TAG")
                    }
                }
                // Rebinds the swiped row so it slides back into view while the dialog waits; the
                // row goes away only if deletion is confirmed.
                adapter?.notifyItemChanged(position)
            } else {
                // Any other direction deletes and removes the row without asking.
                activity?.let { deleteItem(it, viewHolder.data) }
                adapter?.removeItem(position)
            }
        }
    }

    override fun onItemClick(view: View, data: Transaction) {
        // Saves the shown month so onViewCreated can restore it when this fragment's view is
        // rebuilt after returning from the input screen.
        AppPreferences(requireContext()).putLong("calendar_last_ym", currentDate.time)
        mainActivity?.replaceFragment(InputFragment.newInstance(data.type, data, 1), true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(MenuRes.menu_calendar, menu)
        // Tints the search icon with the accent color when one is available.
        context?.getAccentColor()?.let { menu.findItem(IdRes.action_search).icon?.setColorFilter(it, PorterDuff.Mode.SRC_IN) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CalendarBinding.inflate(inflater, container, false)
        // Runs only after binding is assigned, since the base view setup may reach into it.
        initBaseView()
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, including ones it does not handle.
        if (item.itemId == IdRes.action_search) mainActivity?.replaceFragment(SearchFragment(), true)
        return true
    }

    /**
     * Reloads on every resume, so edits made in other screens show when the user comes back;
     * onViewCreated has already run showDate, so the bounds are set.
     */
    override fun onResume() { super.onResume(); mainActivity?.setNavigationVisible(true); loadItems(); updateSummary() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        placeContent()
        val date = AppUtils.helper.getStartOfToday()

        setHasOptionsMenu(true)
        mainActivity?.setSupportActionBar(binding.toolbar)
        mainActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // Shifts today's date into the configured month period before it serves as the default.
        context?.let { date.adjustToMonthRange(it) }

        val pref = AppPreferences(requireContext())
        // The saved month wins when present; otherwise the adjusted date itself is the default. It
        // is removed right away, so it applies to one view creation only.
        date.timeInMillis = pref.getLong("calendar_last_ym", date.time.time)
        pref.remove("calendar_last_ym")

        binding.calendarView.setCalendarListener(object : CalendarView.CalendarListener {
            // A positive direction moves to the next month; zero or negative moves to the previous
            // one.
            override fun onSwipe(direction: Int) { if (direction > 0) shiftMonth(false) else shiftMonth(true) }
            override fun onDateDoubleTap(y: Int, m: Int, d: Int) { startInputActivity(y, m, d) }
            override fun onDateLongPress(y: Int, m: Int, d: Int) { startInputActivity(y, m, d) }
            override fun onDateSingleTap(y: Int, m: Int, d: Int) {
                val len = items.size
                // Finds the first item on the tapped day. Because items are sorted newest first,
                // this is that day's latest entry.
                for (i in 0 until len) {
                    val itm = items[i]
                    val cal = Date(itm.inputDate)
                    // Calendarの代わりにDateゲッターを使用して比較
                    val cY = cal.getYear() + 1900 // Date.getYear()は1900年からのオフセット
                    val cM = cal.getMonth()
                    val cD = cal.getDate()

                    if (y == cY && m == cM && d == cD) {
                        val a = adapter ?: break
                        val lm = binding.rvItems.getLayoutManager() as? LinearLayoutManager
                        val p = a.getPositionForDate(itm.inputDate)
                        if (p < 0) break

                        val last = lm?.findLastVisibleItemPosition() ?: 0
                        // 離れている場合は近くまでジャンプしてからスクロール
                        if (abs(last - p) >= 20) {
                            if (last > p) binding.rvItems.scrollToPosition(p + 10)
                            else binding.rvItems.scrollToPosition(p - 10)
                        }
                        // The short delay lets the jump finish laying out before the smooth scroll
                        // starts.
                        Handler(Looper.getMainLooper()).postDelayed({ binding.rvItems.smoothScrollToItem(p) }, 100)
                        break
                    }
                }
            }
        })

        binding.llContentDate.setOnDelayedClickListener {
            val selCal = Calendar.getInstance().apply { timeInMillis = currentDate.time }
            // get(1) and get(2) are Calendar.YEAR and Calendar.MONTH, so the picker opens on the
            // shown month.
            val datePicker = MonthYearPickerFragment.newInstance(selCal.get(1), selCal.get(2))
            datePicker.setDateSetListener { view, year, month, day ->
                currentDate = AppUtils.helper.createDate(year, month, day)
                showDate(currentDate)
                loadItems()
                updateSummary()
            }
            datePicker.show(childFragmentManager, "")
        }

        binding.nextButton.setOnClickListener { v -> onNextMonthClick(v) }
        binding.prevButton.setOnClickListener { v -> onPreviousMonthClick(v) }
        // Sets currentDate and the calendar range; onResume then loads the items and the summary.
        showDate(date.time)
    }

    /**
     * Re-runs placeContent after the base refresh, so the header follows the current screen
     * height.
     */
    override fun refreshLayout() { super.refreshLayout(); placeContent() }
    companion object {
        fun newInstance(): CalendarFragment {
            // Attaches an empty arguments bundle, so arguments is never null for this fragment.
            return CalendarFragment().apply { arguments = Bundle() }
        }
    }
}
