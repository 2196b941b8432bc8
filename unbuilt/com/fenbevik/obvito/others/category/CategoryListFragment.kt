/*
 * Shows the categories of one type in a RecyclerView, where the user can open an editor, drag rows
 * to reorder them and swipe a row left to delete it after confirming. newInstance stores the type
 * in the arguments and onCreate reads it back. Each onResume builds a new adapter from a
 * CategoryExporter query for that type. Each drag step swaps the sortOrder of two rows and saves
 * them at once, and onPause saves them again. Deleting a category also moves its daily records to
 * category 0.
 */
package com.fenbevik.obvito.others.category

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.calendar.CalendarInputActivity
import rc.BaseFragment
import rc.ResultDialog
import tc.CategoryListBinding
import uc.CategoryEntity
import uc.CategoryExporter
import uc.DailyRecordExporter
import zc.CategoryAdapter
import zc.CategoryEditFragment
import zc.ItemTouchCallback

class CategoryListFragment :
    BaseFragment(), ItemTouchCallback.Listener, ItemTouchCallback.DragListener {

    private lateinit var binding: CategoryListBinding
    private var adapter: CategoryAdapter? = null
    /**
     * Stays -1 when no TYPE argument is present. It is used both to filter the query and to stamp
     * new categories.
     */
    private var type = -1

    /**
     * Kept so that onStartDrag can begin a drag; the adapter gets this fragment as its
     * DragListener.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    interface OnItemClickListener{
        fun onItemClick(position: Int, item: CategoryEntity?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            type = args.getInt(TYPE, -1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?
    ): View {
        binding = CategoryListBinding.inflate(inflater, container, false)
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // Drag up/down to reorder, swipe left to delete
        val callback = ItemTouchCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT, this)
        val helper = ItemTouchHelper(callback)
        itemTouchHelper = helper
        helper.attachToRecyclerView(binding.recyclerView)
        return binding.root
    }

    private val clickListener = object : OnItemClickListener {
        override fun onItemClick(position: Int, item: CategoryEntity?) {
            val category =
                if (position == 0) {
                    val cate = CategoryEntity()
                    cate.type = type
                    cate
                } else {
                    item
                }
            val fragment = CategoryEditFragment.newInstance(type, category)
            // Only these two hosts can show the editor; under any other activity the click does
            // nothing.
            when (val activity = activity) {
                is MainActivity -> {
                    activity.showFragment(fragment)
                }
                is CalendarInputActivity -> {
                    activity.showFragment(fragment)
                }
                else -> {}
            }
        }
    }

    /**
     * Writes every non-null adapter item back through the exporter. An exception stops the loop,
     * so later items are not saved, and it is only printed. Nothing happens while the adapter is
     * null.
     */
    private fun saveOrder() {
        val exporter = CategoryExporter(requireActivity())
        try {
            adapter?.let{
                for (i in 0 until it.itemCount) {
                    val item = it.getItem(i)
                    if (item != null) {
                        exporter.update(item)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the current order whenever the screen is left.
        saveOrder()
    }

    override fun onResume() {
        super.onResume()
        loadItems()
    }

    /**
     * Replaces the adapter on every resume with a fresh query result. If the query throws, the
     * previous adapter stays attached.
     */
    private fun loadItems() {
        val exporter = CategoryExporter(requireActivity())
        try {
            val category = CategoryEntity()
            category.type = type
            adapter = CategoryAdapter(requireContext(), exporter.queryCategories(category), clickListener, this)
            binding.recyclerView.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMove(
        from: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
        fromPosition: Int,
        toPosition: Int
    ) {
        // Safe casts: holders of another type, or rows without an item, make the move a no-op.
        val fromItem = (from as? CategoryAdapter.ViewHolder)?.item
        val toItem = (target as? CategoryAdapter.ViewHolder)?.item
        if (fromItem != null && toItem != null) {
            // Swap the sort order of the two items
            val order = fromItem.sortOrder
            fromItem.sortOrder = toItem.sortOrder
            toItem.sortOrder = order
            adapter?.setItem(toPosition, fromItem)
            adapter?.setItem(fromPosition, toItem)
            adapter?.notifyItemMoved(fromPosition, toPosition)
            // Every single step of a drag is saved immediately, not just the final position.
            saveOrder()
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is CategoryAdapter.ViewHolder) {
            val item = viewHolder.item
            if (direction == ItemTouchHelper.LEFT) {
                val title = getString(R.string.delete_dialog_title)
                val message = getString(R.string.delete_item_message)
                // The tag check stops a second dialog from stacking on an open one. A swipe made
                // while a dialog is showing only restores its row.
                if (childFragmentManager.findFragmentByTag(TAG_DIALOG) == null) {
                    val dialog = ResultDialog.newInstance(title, message)
                    // Uses the position captured at swipe time. The row is removed only when the
                    // category delete itself did not fail.
                    dialog.setPositiveListener { _, _ ->
                        if (item != null && deleteCategoryAndEntries(activity, item)) {
                            adapter?.removeItem(position)
                        }
                    }
                    dialog.show(childFragmentManager, TAG_DIALOG)
                }
                // Restore the swiped row; it is removed only after confirmation
                adapter?.notifyItemChanged(position)
            }
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }

    companion object {
        private const val TYPE = "TYPE"
        private const val TAG_DIALOG = "DIALOG_TAG"

        fun newInstance(type: Int): Fragment {
            val instance = CategoryListFragment()
            val args = Bundle()
            args.putInt(TYPE, type)
            instance.arguments = args
            return instance
        }

        /**
         * Public entry point that discards the success flag.
         */
        fun deleteCategory(context: Context?, data: CategoryEntity) {
            deleteCategoryAndEntries(context, data)
        }

        // Returns false when the category was not deleted; its entries are then left as they are.
        private fun deleteCategoryAndEntries(context: Context?, data: CategoryEntity): Boolean {
            // With a null context nothing is deleted and false is returned.
            context?.let {
                val cateExporter = CategoryExporter(it)
                try {
                    cateExporter.delete(data)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    return false
                }
                // Entries of the deleted category fall back to category 0
                val dailyExporter = DailyRecordExporter(it)
                // A failure while moving the records is only printed; true is still returned, so
                // the row is removed even if its records kept the old category id.
                try {
                    dailyExporter.execute(
                        "UPDATE daily_datas SET category_id = 0  WHERE category_id = ?", arrayOf(data.id.toString()))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                return true
            }
            return false
        }
    }
}
