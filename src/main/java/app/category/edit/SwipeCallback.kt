/*
 * Handles drags and swipes of category rows for an ItemTouchHelper and passes moves and swipes on
 * to a SwipeListener. During a swipe, only each row's foreground view is moved and drawn. The
 * row's background, which shows a delete control, appears beneath on a left swipe, and the sort
 * handle is hidden. The holder at adapter position 0 gets no swipe drawing, swipe forwarding or
 * clearView reset. Holders are cast to CategoryAdapter.CategoryViewHolder, and backgroundView
 * carries the current row's background between the select and draw callbacks.
 */
package app.category.edit

import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** スワイプ時のコールバック  */
class SwipeCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val listener: SwipeListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    /** スワイプのリスナー  */
    interface SwipeListener {
        /**
         * Called from onMove with the positions read at that moment. onMove always returns true,
         * so the helper counts each step as done.
         */
        fun onItemMove(
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
            fromPosition: Int,
            toPosition: Int
        )
        /**
         * Never called for position 0.
         */
        fun onItemSwipe(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int)
    }

    /** 手動ドラッガースタート用のリスナー  */
    interface StartDragListener {
        /**
         * ドラッグ開始イベントを呼び出す必要があったときにトリガーされます。
         *
         * @param viewHolder ドラッグを開始するViewHolder
         */
        fun startDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /** 背景用ビュー  */
    private var backgroundView : LinearLayout? = null

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // The helper also calls this with a null holder when a gesture ends, and that case only
        // reaches super.
        if (viewHolder != null) {
            // A holder of any other type makes this cast throw.
            val holder = (viewHolder as CategoryAdapter.CategoryViewHolder)
            val foregroundView: View? = holder.binding.viewForeground
            // 背景ビューを設定
            backgroundView = holder.binding.background

            // The default UI util works on the foreground view alone, so the background stays in
            // place beneath it.
            getDefaultUIUtil().onSelected(foregroundView)
        }
    }
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swipes of position 0 are not forwarded.
        if (viewHolder.absoluteAdapterPosition != 0) {
            listener.onItemSwipe(viewHolder, direction, viewHolder.absoluteAdapterPosition)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder.absoluteAdapterPosition != 0) {
            val holder = viewHolder as CategoryAdapter.CategoryViewHolder
            val foregroundView = holder.binding.viewForeground
            val sortImage = holder.binding.imageSort
            // Shows the handle hidden during a left swipe and resets the foreground's translation.
            sortImage.visibility = View.VISIBLE
            getDefaultUIUtil().clearView(foregroundView)
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Drags use the default drawing, which moves the whole row, not just the foreground.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }
        if (viewHolder.absoluteAdapterPosition != 0) {
            val holder = (viewHolder as CategoryAdapter.CategoryViewHolder)
            val foregroundView = holder.binding.viewForeground
            val sortImage = holder.binding.imageSort

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // The sign of dX gives the direction. Negative (left) shows the delete background
                // and hides the handle, positive (right) does the reverse, and 0 leaves both
                // unchanged.
                if (dX > 0) {
                    //  右にスワイプ処理
                    backgroundView?.setVisibility(View.GONE) // 削除ボタンを非表示
                    sortImage.visibility = View.VISIBLE // 移動ボタンを表示
                }
                else if (dX < 0) {
                    // 左にスワイプ処理
                    backgroundView?.setVisibility(View.VISIBLE) // 削除ボタンを表示
                    sortImage.visibility = View.GONE // 移動ボタンを非表示
                }

                // Only the foreground is translated by dX, which reveals the background behind it.
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive
                )
            }
        }
    }

    override fun onChildDrawOver(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Only swipes of rows other than position 0 are drawn over, and backgroundView is pointed
        // at this row's background first.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (viewHolder.absoluteAdapterPosition != 0) {
                val holder = (viewHolder as CategoryAdapter.CategoryViewHolder)
                val foregroundView = holder.binding.viewForeground
                // 背景ビューを設定
                backgroundView  = holder.binding.background
                getDefaultUIUtil().onDrawOver(
                    c,
                    recyclerView,
                    foregroundView,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        }
    }


    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val sourcePosition: Int = viewHolder.absoluteAdapterPosition
        val targetPosition : Int = target.absoluteAdapterPosition
        // The fragment swaps the two rows' order values and updates the list for each step.
        listener.onItemMove(viewHolder, target, sourcePosition, targetPosition)
        return true
    }
}
