/*
 * Binds the category list: each row shows a name and a tinted category icon, with a sort handle
 * that starts a drag. updateList puts a placeholder category named by add_new_category at position
 * 0, so real categories begin at position 1. Row taps go to the list fragment's listener, handle
 * presses to the OnStartDragListener, and CategoryItemTouchHelper reads each row's layered views
 * from ViewHolder.
 */
package com.fenbevik.obvito.others.category;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.obvito.R;
import com.fenbevik.obvito.Utils;
import com.fenbevik.obvito.db.DataCategory;

import java.util.List;

public class CategoryListViewAdapter extends RecyclerView.Adapter<CategoryListViewAdapter.ViewHolder> {
    /**
     * The list handed to updateList, used directly and changed in place by updateList, updateItem
     * and removeItem.
     */
    private List<DataCategory> mValues;
    private final Context mContext;
    private final CategoryListFragment.OnListFragmentInteractionListener mListener;
    private final CategoryItemTouchHelper.OnStartDragListener mStartDragListener;

    public CategoryListViewAdapter(Context context, List<DataCategory> values,
                                   CategoryListFragment.OnListFragmentInteractionListener listener,
                                   CategoryItemTouchHelper.OnStartDragListener startDragListener) {
        mContext = context;
        mListener = listener;
        mStartDragListener = startDragListener;
        updateList(values);
    }

    /**
     * Each call prepends one fresh placeholder with only its name set, so a list of 3 categories
     * shows 4 rows.
     */
    public void updateList(List<DataCategory> values) {
        this.mValues = values;
        DataCategory data = new DataCategory();
        data.setName(mContext.getString(R.string.add_new_category));
        this.mValues.add(0, data);
    }

    public DataCategory getItem(int pos) {
        return mValues.get(pos);
    }

    public void updateItem(int pos, DataCategory data) {
        mValues.set(pos, data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.mTextView.setText(holder.mItem.getName(mContext));

        // カテゴリアイコン
        int catId = Utils.getCategoryResourceID(mContext, holder.mItem.getCategoryId());
        // A resource id of -1 means no icon matches; the launcher icon is shown untinted instead.
        if (catId != -1) {
            holder.imageCategory.setImageResource(catId);
            String color = holder.mItem.getColor();
            // An empty color clears any tint left from a recycled row; otherwise the string goes
            // through Color.parseColor, which throws on a format it cannot read.
            if (TextUtils.isEmpty(color)) {
                holder.imageCategory.clearColorFilter();
            } else {
                holder.imageCategory.setColorFilter(Color.parseColor(color));
            }
        } else {
            holder.imageCategory.setImageResource(R.mipmap.ic_launcher);
            holder.imageCategory.clearColorFilter();
        }

        // ドラッグ&ドロップ
        holder.imageSort.setOnTouchListener((v, event) -> {
            // Dragging starts on touch-down of the handle and that event is consumed; other
            // actions fall through.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDragListener.onStartDrag(holder);
                return true;
            }
            return false;
        });

        // The position captured at bind time is checked against the current size before the
        // listener gets it with the bound item.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                if(0 <= position && position < mValues.size()) {
                    mListener.onListFragmentInteraction(position, holder.mItem);
                }
            }
        });

        // Both branches set visibility because holders are recycled; the placeholder keeps the
        // handle's space (INVISIBLE) but drops the icon entirely (GONE).
        if (position == 0) {
            // dummy
            holder.imageCategory.setVisibility(View.GONE);
            holder.imageSort.setVisibility(View.INVISIBLE);
        } else {
            // 表示
            holder.imageCategory.setVisibility(View.VISIBLE);
            holder.imageSort.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * notifyItemRemoved lets the list animate the row away instead of rebinding everything.
     */
    public void removeItem(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Besides the text and icon, exposes the background, foreground, delete label and sort handle
     * that CategoryItemTouchHelper shows, hides and moves during swipes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextView;
        public DataCategory mItem;
        public final ImageView imageCategory;
        public final RelativeLayout viewBackground;
        public final LinearLayout viewForeground;
        public final TextView textDeleteRight;
        public final ImageView imageSort;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextView = (TextView) view.findViewById(R.id.textView);
            viewBackground = view.findViewById(R.id.view_background);
            viewForeground = view.findViewById(R.id.view_foreground);
            textDeleteRight = view.findViewById(R.id.textDeleteRight);
            imageSort = view.findViewById(R.id.imageSort);
            // カテゴリ画像設定
            imageCategory = view.findViewById(R.id.imageCategory);
        }
    }
}
