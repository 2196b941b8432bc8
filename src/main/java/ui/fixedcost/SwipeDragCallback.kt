/*
 * ItemTouchHelper callback for the fixed-cost rows. It moves only each row's foreground view
 * during a swipe, so the row's background view shows underneath. getMovementFlags fixes the
 * directions at swipe-left with no drag, whatever the constructor received. onSelectedChanged and
 * onChildDrawOver store the current row's background in backgroundView, onChildDraw makes it
 * visible, and clearView restores the foreground. Finished swipes and moves go to the
 * SwipeDragListener with the holder's bindingAdapterPosition, while the drawing hooks skip holders
 * of any other type.
 */
package ui.fixedcost

import android.graphics.Canvas
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeDragCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val listener: SwipeDragListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /**
     * Shared by all rows, so it holds the background of whichever row was most recently selected
     * or drawn over.
     */
    private var backgroundView: ConstraintLayout? = null

    interface SwipeDragListener {
        fun onItemMove(
            viewHolder: RecyclerView.ViewHolder?,
            target: RecyclerView.ViewHolder?,
            fromPosition: Int,
            toPosition: Int
        )

        fun onItemSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int, position: Int)
    }

    interface StartDragListener {
        fun startDrag(viewHolder: RecyclerView.ViewHolder?)
    }

    /**
     * super is not called, so only the foreground gets the default selected treatment. When the
     * interaction ends, viewHolder is null and the type check skips it.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder is FixedCostAdapter.ViewHolder) {
            val holder = viewHolder
            val viewForeground = holder.binding.viewForeground
            backgroundView = holder.binding.background
            getDefaultUIUtil().onSelected(viewForeground)
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // bindingAdapterPosition is this adapter's index at swipe time. The fragment uses it for
        // removeItem and for undo.
        listener.onItemSwiped(viewHolder, direction, viewHolder.bindingAdapterPosition)
    }

    /**
     * Runs when the interaction ends. The default util resets the foreground's translation, and
     * the row's background visibility is left as it is.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is FixedCostAdapter.ViewHolder) {
            val holder = viewHolder
            val viewForeground = holder.binding.viewForeground
            viewForeground.visibility = View.VISIBLE
            getDefaultUIUtil().clearView(viewForeground)
        }
    }

    /**
     * Because this override exists, the dragDirs and swipeDirs given to the constructor are never
     * consulted.
     */
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Rows don't drag and swipe only left (4 is ItemTouchHelper.LEFT), as the fragment asks.
        return makeMovementFlags(0, 4)
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (viewHolder is FixedCostAdapter.ViewHolder) {
            val holder = viewHolder
            val viewForeground = holder.binding.viewForeground
            // 1 is ItemTouchHelper.ACTION_STATE_SWIPE. Drag frames draw nothing here, since super
            // is not called.
            if (actionState == 1) {
                // Shows the stored background behind the moving foreground. A null backgroundView
                // is skipped.
                backgroundView?.visibility = View.VISIBLE
                getDefaultUIUtil().onDraw(
                    canvas,
                    recyclerView,
                    viewForeground,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        }

    }

    override fun onChildDrawOver(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Also stores this row's background, so backgroundView follows the row being swiped.
        if (viewHolder is FixedCostAdapter.ViewHolder && actionState == 1) {
            val holder = viewHolder as FixedCostAdapter.ViewHolder
            val viewForeground = holder.binding.viewForeground
            backgroundView = holder.binding.background
            getDefaultUIUtil().onDrawOver(
                canvas,
                recyclerView,
                viewForeground,
                dX,
                dY,
                actionState,
                isCurrentlyActive
            )
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Both positions are reported to the listener, and true tells ItemTouchHelper the move
        // happened. The fragment's onItemMove is empty.
        val fromPosition = viewHolder.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition
        listener.onItemMove(viewHolder, target, fromPosition, toPosition)
        return true
    }
}
