/*
 * Turns ItemTouchHelper gestures on the daily list into Listener calls that carry adapter
 * positions, and restricts gestures by view type in getMovementFlags. Selection, per-frame drawing
 * and cleanup pass the item's data layout, not the whole item view, to the default
 * ItemTouchUIUtil. That util moves the layout by the swipe offset and later resets it. A swipe
 * only reaches onSwiped after getMovementFlags has allowed it.
 */
package calendar;

import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.obvito.constants.TransactionKind;

/**
 * Swipe handling for the daily list. Selection, drawing and cleanup act only on the inner data
 * layout of CalendarAdapter.ItemViewHolder, so that layout moves while the item view stays in
 * place.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    public interface Listener {

        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
        void onMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int position1, int position2);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private Listener listener;

    public SwipeCallback(int dragDirs, int swipeDirs, Listener listener) {
        super(dragDirs, swipeDirs);

        this.listener = listener;
    }

    /**
     * The flags come only from this override, so the directions given to the constructor play no
     * part here. Header rows return 0 and cannot be touched. Any other row gets LEFT in the swipe
     * slot and no drag directions.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Headers can be neither dragged nor swiped; other items swipe to the left only

        boolean isHeader = viewHolder.getItemViewType() == TransactionKind.HEADER_TIME_TYPE.getValue();

        if (isHeader) {
            return makeFlag(0, 0);
        }

        int swipeFlags = 0;

        swipeFlags = ItemTouchHelper.LEFT;

        int movementFlags = makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, swipeFlags);

        return movementFlags;
    }

    /**
     * Reports the two adapter positions to the listener and returns true, so ItemTouchHelper
     * treats the move as done. The listener has to reorder the data itself.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        listener.onMove(viewHolder, target, fromPosition, toPosition);

        return true;
    }

    /**
     * The adapter position is read at the moment of the swipe and passed on with the holder and
     * direction, e.g. LEFT.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    /**
     * ItemTouchHelper passes null when the gesture ends, so only a starting selection reaches
     * onSelected, and only for item rows. The default behaviour of the superclass is not run.
     */
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            if (viewHolder instanceof CalendarAdapter.ItemViewHolder) {

                final LinearLayout layoutData = ((CalendarAdapter.ItemViewHolder) viewHolder).getLayoutData();

                getDefaultUIUtil().onSelected(layoutData);
            }
        }
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @Nullable RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (viewHolder instanceof CalendarAdapter.ItemViewHolder) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                final LinearLayout layoutData = ((CalendarAdapter.ItemViewHolder) viewHolder).getLayoutData();

                getDefaultUIUtil().onDrawOver(c, recyclerView, layoutData, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }

    /**
     * Only the swipe state is drawn. The default util translates the data layout by dX, so dX =
     * -120 shifts it 120 px left while the item view stays put.
     */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Get RecyclerView item from the ViewHolder
        if (viewHolder instanceof CalendarAdapter.ItemViewHolder) {
            final LinearLayout layoutData = ((CalendarAdapter.ItemViewHolder) viewHolder).getLayoutData();

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                getDefaultUIUtil().onDraw(c, recyclerView, layoutData, dX, dY, actionState, isCurrentlyActive);
            }
        }
    }

    /**
     * Makes the data layout visible again before the default util resets its translation, so a row
     * that was swiped away shows normally when it is reused.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        if (viewHolder instanceof CalendarAdapter.ItemViewHolder) {
            final LinearLayout layoutData = ((CalendarAdapter.ItemViewHolder) viewHolder).getLayoutData();
            layoutData.setVisibility(View.VISIBLE);
            getDefaultUIUtil().clearView(layoutData);
        }


    }
}
