/*
 * Provides a search screen over transactions: each keystroke in the search field, and each
 * category picked in the filter dialog, asks SearchViewModel to search by the current text and
 * category value, using -1 when no category is chosen. Results come back through two LiveData
 * observers. One mirrors the item list into the local items copy, the adapter and the backup icon
 * tint. The other rebuilds the years list that feeds the filter dialog and sets the filter icon
 * state. Swiping a row left asks before deleting it from the database, and tapping a row opens
 * InputFragment after marking the view model pending, so onResume reloads and repeats the last
 * search.
 */
package app.search.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment2
import calendar.CalendarAdapter
import calendar.SwipeCallback
import com.google.gson.Gson
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.hideKeyboard
import com.fenbevik.obvito.arch.extensions.setMenuItemEnabled
import com.fenbevik.obvito.ui.input.InputFragment
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.ui.others.backup.BackupFragment
import app.obvito.db.Transaction
import app.ui.binding.SearchListBinding
import app.dialog.AlertDialogFragment
import app.dialog.ListDialogFragment
import com.fenbevik.obvito.R.color as ColorRes
import com.fenbevik.obvito.R.id as IdRes
import com.fenbevik.obvito.R.menu as MenuRes
import com.fenbevik.obvito.R.string as StringRes
/**
 * Acts as the row click listener for CalendarAdapter and as the listener of the SwipeCallback
 * attached in setupRecyclerView.
 */
class SearchFragment : BaseFragment2(), CalendarAdapter.Listener, SwipeCallback.Listener {
    private lateinit var binding: SearchListBinding
    /**
     * Null until setupToolbar runs with a context; every use goes through a safe call, so calls
     * made before then are silently skipped.
     */
    private var viewModel: SearchViewModel? = null
    private var adapter: CalendarAdapter? = null
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Category picked in the filter dialog; null means no category, which searches send as -1 and
     * the title shows as the all label.
     */
    private var selectedCategory: ListDialogFragment.Item? = null

    /**
     * Held so icon tints can be applied when data arrives after the menu was inflated; null until
     * onCreateOptionsMenu runs.
     */
    private var optionsMenu: Menu? = null
    /**
     * Last value passed to updateSaveMenuIcon, kept so onCreateOptionsMenu can tint the backup
     * icon correctly when the list arrived first.
     */
    private var hasItems: Boolean = false
    /**
     * Local copy of the latest results; it is what the backup action serialises and what a
     * confirmed delete removes from.
     */
    private val items: ArrayList<Transaction> = ArrayList()
    /**
     * Choices for the filter dialog: -1 first, then the category ids from the view model.
     */
    private val years: ArrayList<Int> = ArrayList()
    var filterDialog: ListDialogFragment? = null
        private set
    /**
     * True from showFilterDialog until that dialog is dismissed, so category updates are pushed
     * into the dialog only while it is open.
     */
    private var refreshPending: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SearchListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true)
        (activity as? MainActivity)?.apply {
            setNavigationVisible(false)
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // Runs before setupListeners because it creates the view model that the observers are
        // registered on.
        setupToolbar()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        viewModel?.apply {
            // Set in onItemClick before leaving for InputFragment; clearing it first makes the
            // reload run once per return.
            if (isPending()) {
                setPending(false)
                reload()
                // Repeats the last query with the current text and category so the list reflects
                // edits made on the input screen.
                search(binding.edtSearch.text.toString(), selectedCategory?.value ?: -1)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Close soft keyboard here
        binding.edtSearch.hideKeyboard()
    }

    override fun onMove(
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
        fromPosition: Int,
        toPosition: Int
    ) {
        // Do nothing
    }

    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int,
        position: Int
    ) {
        // Get the swiped item
        val transaction = (viewHolder as? CalendarAdapter.ItemViewHolder)?.data
            ?: return
        // Entries with a fixedCostSettingId above 0 get their own confirmation text; an id of 0 or
        // below uses the plain delete message.
        val message = when (transaction.fixedCostSettingId > 0) {
            true -> getString(StringRes.delete_fixed_cost_message)
            else -> getString(StringRes.delete_message)
        }
        // Only left swipes are handled; any other direction leaves the row untouched.
        if (direction == ItemTouchHelper.LEFT) { // Delete
            val title = getString(StringRes.delete_title)
            // Skips opening a second confirmation while one with the same tag is still showing,
            // for example after quickly swiping another row.
            if (childFragmentManager.findFragmentByTag("DIALOG_TAG") == null) {
                val dialog = AlertDialogFragment.newInstance(title, message)
                dialog.setPositiveListener { di, which ->
                    try {
                        // Deletes from the database first; the local list changes only if this
                        // does not throw.
                        viewModel?.database()?.delete(transaction)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        context?.let {
                            Toast.makeText(it, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
                        }
                        // Leaves items and the adapter untouched when the delete fails, so the row
                        // stays visible.
                        return@setPositiveListener
                    }
                    // Removing from the local copy and resubmitting updates the rows and summary
                    // at once, before reload refreshes the view model data.
                    items.remove(transaction)
                    submitItems(items)
                    updateSaveMenuIcon(items.isNotEmpty())
                    viewModel?.reload()
                }
                // Back press and outside taps cannot dismiss it, so the user must pick an answer.
                dialog.setCancelable(false)
                dialog.show(childFragmentManager, "DIALOG_TAG")
            }
            // Rebinds the swiped row so it slides back into place; it disappears only after a
            // confirmed delete, and this runs even when no new dialog opened.
            adapter?.notifyItemChanged(position)
        }
    }

    override fun onItemClick(view: View, data: Transaction) {
        // Marks the view model so onResume reloads and searches again when this screen returns.
        viewModel?.setPending(true)
        // If the context is not a MainActivity nothing opens, but the pending flag stays set.
        val activity = (context as? MainActivity) ?: return
        activity.replaceFragment(
            newFragment = InputFragment.newInstance(data.type, data, 1),
            addToStack = true
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(MenuRes.menu_search, menu)
        optionsMenu = menu
        context?.apply {
            // Tints the navigation icon with the accent colour using SRC_IN, which keeps the icon
            // shape and replaces its colours.
            val color = this.getAccentColor()
            val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color,
                BlendModeCompat.SRC_IN
            )
            binding.toolbar.navigationIcon?.colorFilter = colorFilter
            // Reads the current category ids directly because their observer may have fired before
            // the menu existed; no value counts as disabled.
            updateFilterMenuIcon(viewModel?.categoryIdsLiveData()?.value?.isNotEmpty() ?: false)
        }
        // Reapplies the backup icon tint from the remembered hasItems value.
        updateSaveMenuIcon(hasItems)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow is handled by asking MainActivity to refresh its current fragment.
            android.R.id.home -> {
                (activity as? MainActivity)?.refreshFragment()
            }

            IdRes.action_filter -> {
                showFilterDialog()
            }

            IdRes.action_backup -> {
                // An empty list makes backup do nothing; the grey tint alone does not stop the
                // item from being clicked.
                if (items.isNotEmpty()) {
                    // The whole result list is serialised to JSON with Gson and handed to
                    // BackupFragment as a string argument under KEY_LIST_DATA_BACKUP.
                    val jsonList = Gson().toJson(items)
                    val fragment = BackupFragment.newInstance().apply {
                        arguments = Bundle().apply {
                            putString("KEY_LIST_DATA_BACKUP", jsonList)
                        }
                    }
                    (activity as? MainActivity)?.replaceFragment(fragment)
                }
            }
        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun updateClearButton(search: CharSequence?) {
        // The search icon acts as the clear button and shows only while the field holds text; null
        // counts as empty.
        binding.searchIcon.visibility = when (search?.isNotEmpty() == true) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun clearSearch(view: View) {
        with(binding) {
            // Setting empty text also fires onTextChanged, which hides the clear button and starts
            // a search for the empty string.
            edtSearch.setText("")
            // The list is emptied locally right away instead of waiting for that search result.
            items.clear()
            submitItems(items)
        }
    }

    private fun setupListeners() {
        with(binding) {
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Do nothing
                }

                // Every keystroke starts a search with the full text and the selected category
                // value, -1 when none.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateClearButton(s)
                    viewModel?.search(
                        string = s?.toString() ?: "",
                        category = selectedCategory?.value ?: -1
                    )
                }

                override fun afterTextChanged(s: Editable?) {
                    // Do nothing
                }
            })

            searchIcon.setOnClickListener { clearSearch(it) }
        }
        // Each result replaces the local copy, then the adapter rows and summary, then the backup
        // icon tint; an empty list greys the icon.
        viewModel?.itemsLiveData()?.observe(viewLifecycleOwner) {
            items.clear()
            items.addAll(it)
            submitItems(it)
            updateSaveMenuIcon(it.isNotEmpty())
        }
        // Category ids drive both the filter icon, enabled only when at least one exists, and the
        // years list.
        viewModel?.categoryIdsLiveData()?.observe(viewLifecycleOwner) {
            updateFilterMenuIcon(it.isNotEmpty())

            years.clear()
            // Example: ids [3, 5] give years [-1, 3, 5]; a selected category with value 4 is then
            // not found, so the title falls back to the all label and the selection is cleared.
            years.add(0, -1)
            years.addAll(it)

            // Reset the title when the selected category no longer exists
            if (!it.contains(selectedCategory?.value)) {
                setCategoryTitle()
            }
            // Only an open filter dialog receives the new list; otherwise showFilterDialog reads
            // years when it next opens.
            if (refreshPending) {
                filterDialog?.setYears(years)
            }
        }
    }

    private fun setupToolbar() {
        // Create the view model
        if (context != null) {
            // Without a context the view model stays null, and search, the observers and the
            // summary all do nothing.
            viewModel = SearchViewModel(requireContext())
        }
        // Set toolbar title
        binding.toolbar.title = "${getString(StringRes.search_title)}(${selectedCategory?.label ?: getString(StringRes.all)})"
        // Setup list views
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        context?.apply {
            // The adapter starts from the current items, empty on first creation, plus their
            // summary when the view model exists.
            adapter = CalendarAdapter(this, this@SearchFragment)
            val summary = viewModel?.buildSummary(items)
            if (summary != null) {
                adapter?.setSummary(summary)
            }
            adapter?.setItems(items)
            with(binding.resultList) {
                layoutManager = LinearLayoutManager(this@apply)
                itemAnimator = DefaultItemAnimator()
                adapter = this@SearchFragment.adapter
                isNestedScrollingEnabled = false
            }
            // Builds the SwipeCallback with 0 and ItemTouchHelper.LEFT, and this fragment receives
            // its onSwiped and onMove calls.
            touchHelper = ItemTouchHelper(SwipeCallback(0, ItemTouchHelper.LEFT, this@SearchFragment))
            touchHelper?.attachToRecyclerView(binding.resultList)
        }
    }

    private fun submitItems(list: List<Transaction>) {
        // The summary is rebuilt from the same list so totals match the rows shown; with no view
        // model the previous summary stays.
        val summary = viewModel?.buildSummary(list)
        if (summary != null) {
            adapter?.setSummary(summary)
        }
        adapter?.setItems(list)
    }

    private fun updateSaveMenuIcon(hasItems: Boolean) {
        this.hasItems = hasItems
        // findItem is only reached once the menu exists; before that only hasItems is stored and
        // the tint is applied in onCreateOptionsMenu.
        val item = optionsMenu?.findItem(IdRes.action_backup)
        context?.apply {
            // With items the icon takes the accent colour, otherwise the icon_disabled colour,
            // both applied with SRC_IN over the icon shape.
            if (hasItems) {
                this.getAccentColor().also {
                    item?.icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        it,
                        BlendModeCompat.SRC_IN
                    )
                }
            } else if (item != null) {
                ContextCompat.getColor(this, ColorRes.icon_disabled).also {
                    item.icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        it,
                        BlendModeCompat.SRC_IN
                    )
                }
            }
        }
    }

    private fun updateFilterMenuIcon(enabled: Boolean) {
        val item = optionsMenu?.findItem(IdRes.action_filter)
        val ctx = context
        // Skipped while the menu or context is missing; onCreateOptionsMenu applies the state
        // later.
        if (ctx != null && item != null) {
            item.setMenuItemEnabled(enabled, ctx)
        }
    }

    /**
     * With no argument it clears the selection and shows the all label; with an item it stores it
     * and shows its label in brackets after the search title.
     */
    private fun setCategoryTitle(item: ListDialogFragment.Item? = null) {
        selectedCategory = item
        with(binding.toolbar) {
            title = "${getString(StringRes.search_title)}(${item?.label ?: getString(StringRes.all)})"
        }
    }

    private fun showFilterDialog() {
        refreshPending = true
        // Adds -1 at the front on every open; distinct then drops repeated entries from the array
        // passed to the dialog.
        years.add(0, -1)
        // Kept in filterDialog so the category observer can push new years into it while it is
        // open.
        filterDialog = ListDialogFragment.newInstanceWithList("", 9, years.distinct().toIntArray()).also { dialog ->
            dialog.setSelectionListener(object : ListDialogFragment.OnItemSelectedListener {
                // Stores the chosen item as the category, updates the title, and searches again
                // with the current text and that item's value.
                override fun onItemSelected(item: ListDialogFragment.Item) {
                    // Update title
                    setCategoryTitle(item)
                    // Search
                    viewModel?.search(
                        string = binding.edtSearch.text.toString(),
                        category = selectedCategory?.value ?: -1
                    )
                }
            })
            // Clearing refreshPending on dismiss stops the observer from updating a dialog that is
            // gone.
            dialog.setOnDismissCallback { refreshPending = false }
            dialog.show(childFragmentManager, "")
        }
    }
}
