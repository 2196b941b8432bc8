/*
 * Shows a list of categories, each row with its localized name, a tinted icon and a drag handle.
 * Touching the handle hands the row's holder to the drag listener so a drag starts at once, and
 * tapping a row passes its category to the click listener. The adapter keeps the very list it is
 * given. The owning fragment changes that list through replaceItem while rows are dragged and
 * through removeItem after a delete, and getItem is how it reads rows back when saving their
 * order.
 */
package app.category.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.AppUtils
import app.obvito.db.Category
import com.fenbevik.obvito.R.drawable as AppColors
import app.ui.binding.CategoryItemBinding

/** カテゴリアダプタ  */
class CategoryAdapter(
    private val context: Context,
    items: MutableList<Category>,
    private val listener: CategoryListFragment.CategoryClickListener,
    private val dragListener: SwipeCallback.StartDragListener // ドラッグリスナー
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder?>() {
    // カテゴリのインスタンスのリスト
    private var items : MutableList<Category> = mutableListOf()
    /**
     * The constructor's list replaces the empty placeholder here, and setItems stores that same
     * list object rather than a copy.
     */
    init {
        setItems(items)
    }
    /** ViewHolder クラス  */
    inner class CategoryViewHolder(val binding: CategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Set on every bind. The click listener reads it, and so do the fragment's move and swipe
         * handlers, to learn which category a holder shows.
         */
        var data: Category? = null
    }

    /**
     * getOrNull returns null for an out-of-range position such as -1 or items.size instead of
     * throwing.
     */
    fun getItem(position: Int): Category? {
        return items.getOrNull(position)
    }

    /** 指定されたアイテムをバインドする  */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindItem(holder: CategoryViewHolder, position: Int) {
        // Holders are reused, so every property set below (text, image, tint, listeners,
        // visibility) is set again on each bind. Each branch either applies or clears the color
        // filter, so a tint from an earlier row cannot carry over.
        holder.data = items.getOrNull(position)
        holder.binding.name.setText(holder.data?.getLocalizedName(context))
        // 項目のイメージをバインドする
        val resource = holder.data?.let { AppUtils.helper.getCategoryIconRes(context, it.categoryId) } ?: -1
        if (resource != -1) {
            holder.binding.icon.setImageResource(resource)
            // アイコンカラーの設定
            if (holder.data?.color != null && holder.data?.color!!.isNotEmpty()) {
                val colorValue = holder.data?.color!!
                holder.binding.icon.setColorFilter(Color.parseColor(colorValue))
            }
            else {
                holder.binding.icon.clearColorFilter()
            }
        }
        else {
            holder.binding.icon.setImageResource(AppColors.defaultIcon)
            holder.binding.icon.clearColorFilter()
        }

        // 移動ボタンに触れた場合
        holder.binding.imageSort.setOnTouchListener { view,
                                                      motionEvent ->
            if (motionEvent.action ==
                MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN starts a drag, and the event is consumed. Every other action
                // returns false and passes through.
                dragListener.startDrag(holder)
                return@setOnTouchListener true
            }
            false
        }

        // The position is read at click time. Clicks on a row with no current position are skipped.
        holder.binding.root.setOnClickListener { view: View? ->
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION && currentPosition < items.size) {
                listener.onCategorySelected(holder.data)
            }
        }

        // The swipe callback hides the sort handle during a left swipe, so each rebind shows it
        // again.
        holder.binding.icon.visibility =View.VISIBLE
        holder.binding.imageSort.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToParent is false because RecyclerView attaches the row view itself.
        val binding: CategoryItemBinding = CategoryItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false)

        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        this.bindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun removeItem(position: Int) {
        // The list is changed before the notify call so the removal animation sees the new size. A
        // position outside the list makes removeAt throw.
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun replaceItem(position: Int, data : Category) {
        // A position outside the list is ignored. No notify is sent here, and onItemMove sends
        // notifyItemMoved after its two replacements.
        if (position >= 0 && position < items.size) {
            items[position] = data
        }
    }

    /** アイテムの設定  */
    fun setItems(items: MutableList<Category>) {
        this.items= items
        // This rebinds every row, since the whole list may differ.
        notifyDataSetChanged()
    }
}
