/*
 * Adapter for the fixed-cost settings list. updateList copies the given list and sorts it so
 * settings with no end date come first, followed by the rest with the latest end date first. It
 * also records where the already-ended settings begin, and onBindViewHolder shows a section header
 * there and at the top. Each row shows the category icon and tint, a colored and signed amount,
 * and a category/frequency line. A touch-down asks the drag listener to start a drag, and a click
 * passes the row's current item to the interaction listener.
 */
package com.fenbevik.obvito.others;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.obvito.ExtenisonKt;
import com.fenbevik.obvito.R;
import com.fenbevik.obvito.Utils;
import com.fenbevik.obvito.db.DataCategory;
import com.fenbevik.obvito.db.DataFixedCostSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 固定費設定リストに使用するAdapter
 */
public class FixedCostListViewAdapter extends RecyclerView.Adapter<FixedCostListViewAdapter.ViewHolder> {
    private final Context mContext;
    private final FixedCostListFragment.OnListFragmentInteractionListener mListener;
    private final FixedcostItemTouchHelper.OnStartDragListener mStartDragListener;

    /**
     * Sorted copy owned by this adapter. updateList replaces it, while updateItem and removeItem
     * change it in place.
     */
    private List<DataFixedCostSetting> mValues;
    /**
     * Index in mValues of the first setting whose nonzero end date is already past, or -1 if there
     * is none.
     */
    private int indexSection = -1;

    public FixedCostListViewAdapter(
            Context context,
            List<DataFixedCostSetting> items,
            FixedCostListFragment.OnListFragmentInteractionListener listener,
            FixedcostItemTouchHelper.OnStartDragListener startDragListener) {
        mContext = context;
        // This must run before any bind, because it creates mValues and sets indexSection. It
        // reads neither listener, so assigning them afterwards is harmless.
        updateList(items);
        mListener = listener;
        mStartDragListener = startDragListener;
    }

    public void updateList(List<DataFixedCostSetting> items) {
        // The list is copied so sorting does not reorder the caller's list. The elements
        // themselves are still shared.
        List<DataFixedCostSetting> sortedList = new ArrayList<>(items);

        // ソート処理
        // まだ続いているものから先に
        // 終了日は新しい順
        for (int i = 0; i < sortedList.size() - 1; i++) {
            // This pairwise exchange sort is O(n²). Example with end dates [300, 0, 500]: at i=0,
            // j=1 swaps because the 0 goes ahead of a nonzero date, giving [0, 300, 500]; j=2 does
            // not swap while i holds 0. At i=1, 500 > 300 swaps, giving [0, 500, 300].
            for (int j = i + 1; j < sortedList.size(); j++) {
                if (sortedList.get(i).getEndDate() != 0 && sortedList.get(j).getEndDate() == 0
                        || (sortedList.get(j).getEndDate() > sortedList.get(i).getEndDate()) && sortedList.get(i).getEndDate() != 0) {
                    DataFixedCostSetting d = sortedList.get(j);
                    sortedList.set(j, sortedList.get(i));
                    sortedList.set(i, d);
                }
            }
        }

        // 終了済みの最初の位置（なければ -1）
        indexSection = -1;

        // 現在日付
        long now = Calendar.getInstance().getTimeInMillis();
        // The current time is read once per call. With sorted end dates [0, 500, 300] and now =
        // 400, the entry 500 is not past, so indexSection becomes 2. updateList never calls
        // notify, so callers must refresh the view themselves.
        for (int i = 0; i < sortedList.size(); i++) {
            // Because of the sort, every item after the first one whose end date is past is also
            // past. That first index is where the ended section starts.
            if(sortedList.get(i).getEndDate() < now && sortedList.get(i).getEndDate() != 0){
                indexSection = i;
                break;
            }
        }

        mValues = sortedList;
    }

    public DataFixedCostSetting getItem(int pos) {
        return mValues.get(pos);
    }

    /**
     * Only the first row with a matching id is replaced and rebound. If no id matches, nothing
     * changes.
     */
    public void updateItem(DataFixedCostSetting item) {
        for (int i = 0; i < mValues.size(); i++) {
            if (mValues.get(i).getId() == item.getId()) {
                mValues.set(i, item);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fixedcost, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // mItem is refreshed on every bind so swipe handling reads the item shown in this row.
        holder.mItem = mValues.get(position);
        holder.mTextView.setText(holder.mItem.getTitle());

        // 主カテゴリのアイコンを更新する
        DataCategory category = Utils.getCategory(mContext, holder.mItem.getCategoryId());

        // セクション表記
        if (indexSection == position || position == 0) {
            // When indexSection is 0, both conditions point at the same row, so it gets one
            // header.
            holder.section.setVisibility(View.VISIBLE);
        } else {
            holder.section.setVisibility(View.GONE);
        }

        // Recycled holders keep the previous row's tint, so every path either sets or clears the
        // color filter.
        if (category != null) {
            holder.imageCategory.setImageResource(category.getResourceId());
            String col = category.getColor();
            if (TextUtils.isEmpty(col)) {
                // 未設定の場合はカラーなし
                holder.imageCategory.clearColorFilter();
            } else {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                holder.imageCategory.setColorFilter(Color.parseColor(col));
            }
        } else {
            holder.imageCategory.setImageResource(R.mipmap.ic_launcher);
            holder.imageCategory.clearColorFilter();
        }

        String prfx = mContext.getString(R.string.surfix_yen);

        // 頭に+/-マークつける
        String minus = "";
        // Both branches assign color, so it is always set before use.
        int color;
        // Type 0 gets the minus color and no prefix. Any other type gets the plus color and
        // prefix_inc.
        if (holder.mItem.getType() == 0) {
            // Context.getColor(int) exists only from API 23 (M).
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                color = mContext.getResources().getColor(R.color.fontMinus);
            } else {
                color = mContext.getColor(R.color.fontMinus);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                color = mContext.getResources().getColor(R.color.fontPlus);
            } else {
                color = mContext.getColor(R.color.fontPlus);
            }
            minus = mContext.getString(R.string.prefix_inc);
        }

        holder.textAmount.setTextColor(color);
        holder.textAmount.setText(
                minus +
                        ExtenisonKt.getNumberFormatCurrency(mContext, mValues.get(position).getAmount()) +
                        ExtenisonKt.getUnitCurrency(mContext));

        String ctgry = "―";
        if (category != null) {
            ctgry = category.getName(mContext);
        }

        // 頻度とか
        String freq = mContext.getResources().getStringArray(R.array.others_entries_repeat)[holder.mItem.getFrequency()];
        // getFrequency() is used directly as an index into the repeat-entries array. A value
        // outside that array throws ArrayIndexOutOfBoundsException.
        holder.textMemo.setText(ctgry + "／" + freq);

        // New listeners are set on every bind and replace the previous ones, so a recycled holder
        // acts for its current row. In the fragment, onStartDrag calls ItemTouchHelper.startDrag.
        holder.viewForeground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ドラッグを開始
                    mStartDragListener.onStartDrag(holder);
                }
                // Returning false lets the click and swipe handling still receive the event.
                return false;
            }
        });

        holder.viewForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // The current adapter position is read at click time, and the item is re-read
                    // from mValues at that index.
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or a layout is
                    // pending. The click is ignored then, so mValues is never read with -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    holder.mItem = mValues.get(pos);
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    /**
     * The caller must pass the item's current adapter position.
     */
    public void removeItem(int position) {
        // The list changes before any notify call, so items after the removed one shift down by
        // one index.
        mValues.remove(position);
        notifyItemRemoved(position);
        // Example: with indexSection 3, removing row 1 moves the section start to 2. If the
        // removed row was the section start, the next row moves into that index. Because of the
        // sort that row is also ended, so it is rebound to show the header. If nothing follows,
        // the section no longer exists.
        if (indexSection > position) {
            indexSection--;
        } else if (indexSection == position) {
            if (indexSection >= mValues.size()) {
                indexSection = -1;
            } else {
                notifyItemChanged(indexSection);
            }
        }
        // After the top row is removed, the new first row must be rebound so it shows the header
        // that position 0 always gets.
        if (position == 0 && !mValues.isEmpty()) {
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface ItemClickListener {

        void onItemClick(View view, DataFixedCostSetting obj);

    }


    /**
     * Looks up each row's views once. viewBackground and viewForeground are the swipe layers, and
     * the fragment hides viewBackground in onSwiped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imageCategory;
        public final TextView mTextView;
        public final TextView textAmount;
        public final TextView textMemo;
        public final TextView deleteRight;
        public final ConstraintLayout viewBackground;
        public final RelativeLayout viewForeground;
        public final View section;

        /**
         * Set on each bind and re-read on click, so swipe and click handling see the item at the
         * row's current position.
         */
        public DataFixedCostSetting mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextView = (TextView) view.findViewById(R.id.textTitle);
            textMemo = (TextView) view.findViewById(R.id.textMemo);
            textAmount = (TextView) view.findViewById(R.id.textAmount);
            viewBackground = (ConstraintLayout) view.findViewById(R.id.cl_background);
            viewForeground = (RelativeLayout) view.findViewById(R.id.view_foreground);
            imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
            section = view.findViewById(R.id.section);
            deleteRight = (TextView) view.findViewById(R.id.tv_DeleteRight);
        }
    }
}
