/*
 * Swipe and drag callback for the category rows built by CategoryListViewAdapter, where adapter
 * position 0 is the placeholder row. Moves, swipes and swipe drawing skip that row; moves and
 * swipes on other rows are passed to a RecyclerItemTouchHelperListener. While swiping, only the
 * row's foreground layer slides, and the direction decides whether the background or the
 * right-hand delete text shows beneath it.
 */
package com.fenbevik.obvito.others.category;

import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CategoryItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;

    /**
     * Delete label of the row last selected or drawn over; onChildDraw toggles it, so
     * onSelectedChanged or onChildDrawOver must have set it for the swiped row first.
     */
    private TextView textDeleteRight;

    public CategoryItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPos = viewHolder.getAdapterPosition();
        int toPos = target.getAdapterPosition();

        // 0 はダミー項目
        if (fromPos != 0 && toPos != 0) {
            listener.notifyItemMoved(viewHolder, target, fromPos, toPos);
        }

        // true is returned even when the placeholder was involved and nothing was passed on.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null) {
            final LinearLayout foregroundView = ((CategoryListViewAdapter.ViewHolder) viewHolder).viewForeground;
            textDeleteRight = ((CategoryListViewAdapter.ViewHolder) viewHolder).textDeleteRight;
            // Lifts only the foreground layer so the background stays in place behind it.
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes on real rows draw the foreground over other children.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE || viewHolder.getAdapterPosition() == 0) return;

        final LinearLayout foregroundView = ((CategoryListViewAdapter.ViewHolder) viewHolder).viewForeground;
        textDeleteRight = ((CategoryListViewAdapter.ViewHolder) viewHolder).textDeleteRight;

        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores the sort handle hidden during a left swipe and resets the foreground's
        // translation.
        if (viewHolder.getAdapterPosition() == 0) return;

        final LinearLayout foregroundView = ((CategoryListViewAdapter.ViewHolder) viewHolder).viewForeground;

        ((CategoryListViewAdapter.ViewHolder) viewHolder).imageSort.setVisibility(View.VISIBLE);

        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder.getAdapterPosition() == 0) return;

        final LinearLayout foregroundView = ((CategoryListViewAdapter.ViewHolder) viewHolder).viewForeground;
        View viewBackground = ((CategoryListViewAdapter.ViewHolder) viewHolder).viewBackground;
        View sort = ((CategoryListViewAdapter.ViewHolder) viewHolder).imageSort;

        // Example: dX of 120 (rightward) shows the background and sort handle and hides the delete
        // text; dX of -120 (leftward) shows the delete text and hides both; dX of 0 changes no
        // visibility. Only the foreground is then translated.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (dX > 0) {
                textDeleteRight.setVisibility(View.GONE);
                viewBackground.setVisibility(View.VISIBLE);
                sort.setVisibility(View.VISIBLE);
            } else if (dX < 0) {
                textDeleteRight.setVisibility(View.VISIBLE);
                viewBackground.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
            }

            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
        } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Drags move the whole item view through the default handling.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 0 はダミー項目
        if (viewHolder.getAdapterPosition() == 0) return;

        // Forwards the swipe with the row's current adapter position.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface RecyclerItemTouchHelperListener {
        void notifyItemMoved(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target, int fromPos, int toPos);
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    /**
     * Called by CategoryListViewAdapter when a row's sort handle is pressed, so a drag starts from
     * the handle.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
