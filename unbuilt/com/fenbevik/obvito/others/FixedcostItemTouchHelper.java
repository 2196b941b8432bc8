/*
 * Handles swipe gestures for the fixed-cost rows. Only a left swipe is allowed, and only each
 * row's foreground layer slides while its background layer is shown underneath. When a swipe
 * finishes, it passes the holder, direction and adapter position to the listener.
 * mBackgroundLayout is captured in onSelectedChanged or onChildDrawOver and then used by
 * onChildDraw. Every holder is cast to FixedCostListViewAdapter.ViewHolder.
 */
package com.fenbevik.obvito.others;

import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An implementation of {@link ItemTouchHelper.Callback} for the fixed cost list that enables
 * swipe-to-dismiss to the left.
 */
public class FixedcostItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;
    /**
     * This stays null until a row is first selected; onSelectedChanged sets it before onChildDraw
     * makes it visible.
     */
    private ConstraintLayout mBackgroundLayout;

    public FixedcostItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * The constructor's drag and swipe directions are overridden here: every row gets swipe-left
     * and no drag direction.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // スワイプ方向
        int swipeFlags = ItemTouchHelper.LEFT;
        return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
            RecyclerView.ViewHolder source,
            RecyclerView.ViewHolder target) {
        int fromPos = source.getAdapterPosition();
        int toPos = target.getAdapterPosition();

        // Both adapter positions are forwarded and true is always returned; no reordering is done
        // here.
        listener.notifyItemMoved(source, target, fromPos, toPos);

        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // viewHolder is null when the selection ends, so there is nothing to update in that case.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((FixedCostListViewAdapter.ViewHolder) viewHolder).viewForeground;
            mBackgroundLayout = ((FixedCostListViewAdapter.ViewHolder) viewHolder).viewBackground;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final RelativeLayout foregroundView = ((FixedCostListViewAdapter.ViewHolder) viewHolder).viewForeground;
            mBackgroundLayout = ((FixedCostListViewAdapter.ViewHolder) viewHolder).viewBackground;
            getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Makes the foreground visible again and has the default UI util reset its drawing after a
        // swipe or a cancelled gesture.
        final View foregroundView = ((FixedCostListViewAdapter.ViewHolder) viewHolder).viewForeground;
        foregroundView.setVisibility(View.VISIBLE);
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // super is not called, so only the foreground layer is translated by dX; the background is
        // made visible to show through behind it.
        final RelativeLayout foregroundView = ((FixedCostListViewAdapter.ViewHolder) viewHolder).viewForeground;

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            mBackgroundLayout.setVisibility(View.VISIBLE);
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
        }

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 上位のリスナーにて処理
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
        void notifyItemMoved(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1, int pos1, int pos2);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

}
