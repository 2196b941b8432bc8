/*
 * Lists the categories of one type, taken from the "TYPE" argument, and builds a fresh adapter
 * from the database on every onResume. Dragging a row up or down swaps the order values of the two
 * rows and then writes every row back. Swiping left opens a confirmation dialog; on confirm, the
 * category is deleted, entries in daily_datas that used it are moved to category 0, and the row is
 * removed. Tapping a row opens CategoryEditFragment through the host activity. The order is also
 * saved in onPause, before the list is reloaded on return.
 */
package app.category.edit

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AlertDialogFragment
import app.obvito.db.Category
import app.obvito.db.CategoryDao
import app.obvito.db.DatabaseHelper
import com.fenbevik.obvito.R.string as StringRes
import app.ui.base.BaseFragment2
import app.ui.binding.RecyclerBinding
import com.fenbevik.obvito.ui.input.CalendarInputActivity
import com.fenbevik.obvito.ui.main.MainActivity

// 収支のカテゴリを一覧するフラグメント
class CategoryListFragment : BaseFragment2(), SwipeCallback.SwipeListener, SwipeCallback.StartDragListener {
    /**
     * The adapter calls this for a row tap. The implementation in the listener field opens the
     * edit screen.
     */
    interface CategoryClickListener {
        fun onCategorySelected(category: Category?)
    }

    // ドラッグ・スワイプ用のヘルパー
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Set in onCreateView. loadCategories, run from onResume, reads it, which relies on the view
     * being created before the fragment resumes.
     */
    private lateinit var binding: RecyclerBinding
    /**
     * Null until the first onResume and replaced on each resume, so every adapter?. call before
     * then does nothing.
     */
    private var adapter: CategoryAdapter? = null
    // 収入・支出カテゴリの選択
    private var type : Int  = -1


    /** カテゴリを読み込んでアダプタに設定する  */
    private fun loadCategories() {
        val dao  = CategoryDao(requireActivity())
        try {
            // A Category whose index holds the fragment's type is the argument of the query.
            val category = Category()
            category.index = this.type
            // A new adapter is built on each call, so the rows reflect the database. If loading
            // throws, the error is only printed and the previous adapter stays in place.
            adapter = CategoryAdapter(this.requireContext(), dao.getCategories(category), listener, this)
            binding.recyclerView.adapter = adapter
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance(type: Int): Fragment {
            val fragment: Fragment = CategoryListFragment()
            val args = Bundle()
            // The same "TYPE" key is read back in onCreate.
            args.putInt("TYPE", type)
            fragment.arguments = args
            return fragment
        }

        /** カテゴリを削除し、データベースから削除できなかったときは false を返す */
        fun deleteCategory(context: Context?, data: Category): Boolean {
            if (context != null) {
                // カテゴリのデータベースから削除
                val dao  = CategoryDao(context)
                try {
                    // A failed delete returns false before daily_datas is touched, so the caller
                    // keeps the row on screen.
                    dao.delete(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }

                val dbHelper : DatabaseHelper = DatabaseHelper(context)
                // カテゴリのIDが選択されたアイテムのデータをカテゴリの無しに設定
                try {
                    // Entries that used the deleted category are set to category 0, meaning no
                    // category. This update runs only after the delete succeeds.
                    val sql = "UPDATE daily_datas SET category_id = 0  WHERE category_id = ?"
                    val param : Array<String> = arrayOf(data.id.toString())
                    // An error in this update is printed and does not change the result.
                    dbHelper.execSql(sql, param)
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }
    }

    /**
     * Passes the fragment's type and the tapped category, which may be null, to
     * CategoryEditFragment.newInstance. Only a MainActivity or CalendarInputActivity host
     * navigates, and any other host ignores the tap.
     */
    private val listener: CategoryClickListener = object : CategoryClickListener {
        override fun onCategorySelected(category: Category?) {
            val nextFragment: Fragment = CategoryEditFragment.newInstance(type, category)
            val activity = this@CategoryListFragment.activity
            if (activity is MainActivity) {
                activity.replaceFragment(nextFragment)
            }
            else if (activity is CalendarInputActivity) {
                val calendarActivity = activity
                calendarActivity.showFragment(nextFragment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = this.arguments
        if (args != null) {
            // type stays -1 when the key is absent.
            type = args.getInt("TYPE",-1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RecyclerBinding.inflate(inflater, container, false)
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        binding.recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        // ドラッグ・スワイプのコールバックを recyclerView に登録
        val swipeCallback = SwipeCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT, this)
        touchHelper = ItemTouchHelper(swipeCallback)
        // touchHelper is kept so startDrag can hand a drag begun on the sort handle to the same
        // helper.
        touchHelper!!.attachToRecyclerView(binding.recyclerView)
        return binding.root
    }


    /** カテゴリの順番を入れ替える  */
    override fun onItemMove(
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
        fromPosition: Int,
        toPosition: Int
    ) {
        // The move is ignored unless both holders are category holders with bound data.
        val sourceItem = (source as? CategoryAdapter.CategoryViewHolder)?.data
        val targetItem = (target as? CategoryAdapter.CategoryViewHolder)?.data
        if (sourceItem != null && targetItem != null) {
            // The order values are swapped. For example, source order 3 and target order 5 become
            // 5 and 3. The source is then stored at toPosition and the target at fromPosition, so
            // the list order follows the swap, and saveOrder writes it to the database.
            val origin = sourceItem.order
            sourceItem.order = targetItem.order
            targetItem.order = origin
            adapter?.replaceItem(toPosition, sourceItem)
            adapter?.replaceItem(fromPosition, targetItem)
            adapter?.notifyItemMoved(fromPosition, toPosition)
            saveOrder()
        }
    }

    /** スワイプ時にダイアログで確認する  */
    override fun onItemSwipe(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        // The position comes from SwipeCallback.onSwiped, which never forwards position 0.
        if (viewHolder is CategoryAdapter.CategoryViewHolder) {
            val item = viewHolder.data
            if (direction == ItemTouchHelper.LEFT) {
                val title = getString(StringRes.deleteDialogTitle)
                val message= getString(StringRes.deleteDialogMessage)
                // The tag check keeps repeated swipes from stacking several dialogs.
                if (childFragmentManager.findFragmentByTag("DIALOG_TAG") == null) {
                    val dialog = AlertDialogFragment.newInstance(title, message)
                    // The category and position captured at swipe time are used when the user
                    // confirms.
                    dialog.setPositiveListener { dialog, which -> onDeleteConfirmed(item, this@CategoryListFragment, position, dialog, which) }
                    dialog.show(childFragmentManager,  "DIALOG_TAG")
                }
                // Rebinding the row brings the swiped-away view back whatever the answer. The row
                // is removed only after a confirmed delete.
                adapter?.notifyItemChanged(position)
            }
        }
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        // Reached from the adapter's handle touch. It does nothing if the touch helper was never
        // created.
        touchHelper?.startDrag(viewHolder)
    }

    /** 削除を承認する  */
    private fun onDeleteConfirmed(
        category: Category?,
        fragment: CategoryListFragment,
        position: Int,
        dialog: DialogInterface?,
        which: Int
    ) {
        if (category != null) {
            // removeItem uses the position captured at swipe time, and only after the database
            // delete reports success.
            if (deleteCategory(fragment.activity, category)) {
                fragment.adapter?.removeItem(position)
            }
        }
    }

    /** 順番を保存する */
    private fun saveOrder() {
        val dao = CategoryDao(requireActivity())
        try {
            // Every row is written, not only the two that moved. One try wraps the whole loop, so
            // an exception stops the rows after it from being saved.
            val count = adapter?.itemCount ?: 0
            for (index in 0 until count) {
                val data = adapter?.getItem(index)
                if (data != null) {
                    dao.update(data)
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 中断時に保存しておく  */
    override fun onPause() {
        super.onPause()
        // Saving here before leaving means the reload in onResume reads back the order the user
        // left.
        saveOrder()
    }

    /** 復帰時に再読み込みする  */
    override fun onResume() {
        super.onResume()
        // Reloading on each resume also picks up changes made on the edit screen.
        loadCategories()
    }
}
