/*
 * Shows a list of currency settings in a RecyclerView, each row with a name, a unit and a tick on
 * the selected row. The selected row is kept as a list index: it is set at construction, moved on
 * click and shifted by removals. Clicking a row reports its item to the listener and redraws every
 * row. The adapter holds the caller's list itself, so changes made through it reach that list.
 */
package com.fenbevik.obvito.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.obvito.R;

import java.util.List;

public class ChangeCurrencyViewAdapter extends RecyclerView.Adapter<ChangeCurrencyViewAdapter.ViewHolder> {

    private List<ChangeCurrencyFragment.DataChangeCurrencySetting> mValues;
    private final Context mContext;
    private final ChangeCurrencyFragment.OnListFragmentInteractionListener mListener;
    /**
     * Index of the ticked row, or -1 when no row is ticked.
     */
    private int mIndexItemSelect = -1;

    public ChangeCurrencyViewAdapter(
            Context context,
            List<ChangeCurrencyFragment.DataChangeCurrencySetting> items,
            ChangeCurrencyFragment.OnListFragmentInteractionListener listener,
            int itemPosSelected) {
        mContext = context;
        mValues = items;
        mListener = listener;
        mIndexItemSelect = itemPosSelected;
    }

    /**
     * No redraw happens here, and the selected index is left unchanged, so it now refers to
     * whatever sits at that position in the new list.
     */
    public void updateList(List<ChangeCurrencyFragment.DataChangeCurrencySetting> items) {
        mValues = items;
    }

    public ChangeCurrencyFragment.DataChangeCurrencySetting getItem(int position) {
        return mValues.get(position);
    }

    /**
     * Replaces the first entry whose id matches the given item's id and redraws only that row; if
     * no id matches, nothing changes.
     */
    public void updateItem(ChangeCurrencyFragment.DataChangeCurrencySetting item) {
        int i = 0;
        while (i < mValues.size()) {
            if (mValues.get(i).getId() == item.getId()) {
                mValues.set(i, item);
                notifyItemChanged(i);
                break;
            }
            i++;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_currency, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mTvCurrencyName.setText(holder.mItem.getName());
        holder.mTvCurrencyUnit.setText(holder.mItem.getUnit());

        // The tick is set both ways because recycled holders keep the visibility from the row they
        // showed before.
        if (position == mIndexItemSelect) {
            holder.imageViewTick.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewTick.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows may have moved since binding;
                // NO_POSITION means the holder is no longer tied to a row.
                int pos = holder.getAdapterPosition();
                if (null != mListener && pos != RecyclerView.NO_POSITION) {
                    mIndexItemSelect = pos;
                    holder.mItem = mValues.get(pos);
                    mListener.onListFragmentInteraction(holder.mItem);
                    // A full refresh is needed because the previously ticked row's index is not
                    // kept and that row must lose its tick.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Keeps the selected index on the same item. Removing the selected row clears it, and removing
     * a row above it shifts it up by one. For example, with row 3 selected, removing row 1 makes
     * it 2, while removing row 5 leaves it at 3.
     */
    public void removeItem(int position) {
        mValues.remove(position);
        if (position == mIndexItemSelect) {
            mIndexItemSelect = -1;
        } else if (position < mIndexItemSelect) {
            mIndexItemSelect--;
        }
        notifyItemRemoved(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTvCurrencyName, mTvCurrencyUnit;
        public ChangeCurrencyFragment.DataChangeCurrencySetting mItem;
        public ImageView imageViewTick;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTvCurrencyName = view.findViewById(R.id.tvCurrencyName);
            mTvCurrencyUnit = view.findViewById(R.id.tvCurrencyUnit);
            imageViewTick = view.findViewById(R.id.imvTick);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, ChangeCurrencyFragment.DataChangeCurrencySetting data);
    }
}
