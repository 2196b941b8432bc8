/*
 * Screen listing recurring entries: a tap opens one for editing, the add button or menu item opens
 * an empty editor, and a left swipe deletes the entry and offers undo on a snackbar. onResume
 * reloads through FixedCosts.loadFixedCostSettings and builds a new FixedCostAdapter, so the
 * adapter field exists only after the first onResume. A swipe arrives from SwipeDragCallback in
 * onItemSwiped. That method deletes the stored entry, its holiday record and its daily_datas rows,
 * then refills the adapter from FixedCostDao. Undo reinserts the entry with insertItem and
 * reloads. The TYPE argument decides which entries the post-swipe query asks for.
 */
package ui.fixedcost

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import app.dialogs.FixedCosts
import app.obvito.db.DatabaseHelper
import app.obvito.db.FixedCostDao
import app.obvito.db.RecurringEntry
import app.ui.base.BaseFragment2
import app.ui.binding.ListScreenBinding2
import com.fenbevik.obvito.arch.extensions.createColorStateList
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.id as IdRes
import com.fenbevik.obvito.R.menu as MenuRes
import com.fenbevik.obvito.R.string as StringRes

class FixedCostListFragment : BaseFragment2(), SwipeDragCallback.SwipeDragListener,
    SwipeDragCallback.StartDragListener {
    /**
     * binding is set in onCreateView and adapter in reloadItems from onResume. Reading either
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ListScreenBinding2
    private lateinit var adapter: FixedCostAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Comes from the TYPE argument, and is -1 when it is absent. Used as dayOfWeek in the query
     * after a swipe.
     */
    private var type = -1
    /**
     * Passed to every adapter this fragment builds. It opens RecordEditFragment with the entry and
     * its dayOfWeek, and does nothing if the host is not a MainActivity.
     */
    private val listener: OnItemClickListener =
        object : OnItemClickListener {
            override fun onItemClick(item: RecurringEntry) {
                val fragment = RecordEditFragment.newInstance(item.dayOfWeek, item)
                (getActivity() as? MainActivity)?.replaceFragment(fragment, true)
            }
        }
    /**
     * Last list loaded by reloadItems or onUndoClick. The list fetched in onItemSwiped goes only
     * to the adapter.
     */
    private var items: List<RecurringEntry> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getArguments() != null) {
            type = getArguments()!!.getInt("TYPE", -1)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuRes.fixedCost, menu)
        val item = menu.findItem(IdRes.addAction)
        val typedValue = TypedValue()
        // resolveAttribute writes the resolved accentColor into typedValue.data, which then tints
        // the add icon.
        requireActivity().getTheme().resolveAttribute(AttrRes.accentColor, typedValue, true)
        item.getIcon()?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                typedValue.data, BlendModeCompat.SRC_ATOP
            )
        )
        item.setVisible(true)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ListScreenBinding2.inflate(inflater, container, false)
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(getActivity())
        recyclerView.setItemAnimator(DefaultItemAnimator())
        // add
        binding.actionButton.backgroundTintList = createColorStateList(
            requireContext().getThemeColor(AttrRes.fabBackground)
        )
        binding.actionButton.setOnClickListener { view: View? -> this.onAddClick(view) }
        // Asks for no drag directions and a LEFT swipe, the same flags the callback's
        // getMovementFlags returns.
        itemTouchHelper = ItemTouchHelper(SwipeDragCallback(0, ItemTouchHelper.LEFT, this))
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
        return binding.root
    }

    private fun onAddClick(view: View?) {
        val activity = activity as? MainActivity
        activity?.replaceFragment(RecordEditFragment(), true)
    }



    /**
     * Stores the entry first, because the holiday record and FixedCosts.insertEntries need the new
     * id, which is also copied into item. On any exception it prints the trace and returns -1.
     * onUndoClick ignores the result.
     */
    private fun insertItem(context: Context, item: RecurringEntry): Long {
        val dao = FixedCostDao(context)
        var id: Long
        try {
            id = dao.addFixedCost(item)
            dao.addHoliday(id.toInt(), item.enabled)
            item.id = id
            FixedCosts.insertEntries(context, item)
        } catch (e: Exception) {
            e.printStackTrace()
            id = -1
        }
        return id
    }

    private fun onUndoClick(
        snackbar: Snackbar,
        deletedItem: RecurringEntry,
        position: Int,
        view: View?
    ) {
        val snackbarView = snackbar.view
        // Disabling the action view stops further Undo taps from reaching the click listener.
        val tv = snackbarView.findViewById<TextView?>(com.google.android.material.R.id.snackbar_action)
        if (tv != null) {
            tv.setEnabled(false)
        }
        // The entry is stored again under its id, and its entries are posted again up to today.
        insertItem(binding.coordinator.context, deletedItem)
        // The full reload and notifyDataSetChanged that follow rebuild every row, so the final
        // order and selection come from storage, not from position.
        adapter.notifyItemInserted(position)
        items = FixedCosts.loadFixedCostSettings(binding.coordinator.context)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        hideLoading()
    }

    override fun onResume() {
        super.onResume()
        // Each resume rebuilds the adapter from storage, so changes saved elsewhere show when this
        // screen resumes.
        reloadItems()
    }

    private fun reloadItems() {
        // Returns without loading when the fragment is not attached.
        val context = context ?: return
        items = FixedCosts.loadFixedCostSettings(context)
        // A new adapter also resets the selection through its constructor's setItems.
        adapter = FixedCostAdapter(context, items, listener, this)
        binding.recyclerView.setAdapter(adapter)
        hideLoading()
    }

    /**
     * Only hides emptyText. Nothing in this class shows it again.
     */
    private fun hideLoading() {
        binding.emptyText.setVisibility(View.GONE)
    }

    /**
     * Home asks MainActivity to refresh, and addAction opens an empty RecordEditFragment. Both
     * then fall through to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            val activity = activity as? MainActivity

            activity?.refreshFragment()
        } else if (item.getItemId() == IdRes.addAction) {
            val activity = activity as? MainActivity

            activity?.replaceFragment(RecordEditFragment(), true)
        }


        return super.onOptionsItemSelected(item)
    }


    /**
     * Deletes every daily_datas row whose fixed_cost_setting_id equals the id, which is formatted
     * into the SQL text as a quoted value. Any exception is swallowed, so a failed delete goes
     * unnoticed.
     */
    private fun deleteDailyData(id: Long) {
        val helper = DatabaseHelper(requireActivity())
        try {
            val command = String.format(
                "delete from daily_datas where fixed_cost_setting_id = '%s';",
                id
            )

            helper.execSql(command, null)
        } catch (e: Exception) {
        }
    }

    /**
     * Left empty. Drag is disabled by the movement flags, so dragging does not lead here.
     */
    override fun onItemMove(
        viewHolder: RecyclerView.ViewHolder?,
        target: RecyclerView.ViewHolder?,
        fromPosition: Int,
        toPosition: Int
    ) {
    }

    /**
     * The entry is read from the holder before removeItem, and the stored rows are deleted before
     * the snackbar offers undo, which captures that item and position. Afterwards the adapter is
     * refilled from FixedCostDao.getFixedCosts with a template whose dayOfWeek is type, replacing
     * the list removeItem just edited. If that query throws, the error is swallowed and the list
     * stays as removeItem left it.
     */
    override fun onItemSwiped(
        viewHolder: RecyclerView.ViewHolder?,
        direction: Int,
        position: Int
    ) {
        (viewHolder as FixedCostAdapter.ViewHolder?)?.binding?.background?.setVisibility(
            View.INVISIBLE
        )
        // A holder of another type skips the deletion but still reaches the reload below. A
        // FixedCostAdapter holder with no bound item returns from the method at once.
        if (viewHolder is FixedCostAdapter.ViewHolder) {
            val item = viewHolder.item ?: return
            // Despite its name, saveItem deletes the entry and its holiday record.
            saveItem(activity, item)
            adapter.removeItem(position)

            // Undo stores the entry again and posts its daily rows anew.
            deleteDailyData(item.id)

            val undoCaption: String = getString(StringRes.undo)
            val snackbar = Snackbar.make(
                binding.coordinator, getString(
                    StringRes.itemDeleted
                ), Snackbar.LENGTH_INDEFINITE
            )
            // The snackbar is indefinite, so Undo stays available until it is dismissed or
            // replaced.
            snackbar.setAction(undoCaption) { view: View? ->
                onUndoClick(
                    snackbar, item, position, view
                )
            }
            snackbar.setBackgroundTint(Color.YELLOW)
            snackbar.show()
        }

        val dao = FixedCostDao(requireActivity())

        try {
            val data = RecurringEntry()
            data.dayOfWeek = type
            val items = dao.getFixedCosts(data)

            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
        hideLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        val activity = activity as? MainActivity
        if (activity != null) {
            activity.setNavigationVisible(false)
            // Installing the toolbar first makes supportActionBar refer to it for the home-as-up
            // call below.
            activity.setSupportActionBar(binding.toolbar)
            // アクションバーに戻るボタンを表示
            if (activity.supportActionBar != null) {
                activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }

        // Tints the back arrow with the accent color when the toolbar has one.
        if (binding.toolbar.navigationIcon != null) {
            val toolbar = binding.toolbar
            binding.toolbar.navigationIcon!!.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    toolbar.context.getAccentColor(),
                    BlendModeCompat.SRC_IN
                )
            )
        }
    }

    /**
     * Starts a manual drag through the same ItemTouchHelper, and ignores a null holder.
     */
    override fun startDrag(viewHolder: RecyclerView.ViewHolder?) {
        if (viewHolder != null) {
            itemTouchHelper.startDrag(viewHolder)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: RecurringEntry)
    }

    companion object {
        /**
         * Deletes the entry first and its holiday record second. A null context does nothing, and
         * exceptions are printed and dropped.
         */
        fun saveItem(context: Context?, data: RecurringEntry) {
            if (context != null) {
                val dao = FixedCostDao(context)
                try {
                    dao.deleteFixedCost(data)
                    dao.deleteHoliday(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
