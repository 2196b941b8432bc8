/*
 * Shows the fixed-cost settings in a RecyclerView and rebuilds the list from FixedCostUtils on
 * every resume. Tapping a row goes through mListener to the edit screen, and the add menu item
 * opens an empty edit screen. Swiping a row left reaches onSwiped through
 * FixedcostItemTouchHelper. That call deletes the setting, its holiday rows and its daily entries,
 * then offers an indefinite Snackbar whose undo reinserts the setting through insertItem. The
 * fields list, adapter and mType are shared by updateList, onSwiped and the undo handler, and
 * dispEmptyViews must run after each of them replaces the adapter's data.
 */
package com.fenbevik.obvito.others;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fenbevik.obvito.BaseFragment;
import com.fenbevik.obvito.ExtenisonKt;
import com.fenbevik.obvito.FixedCostUtils;
import com.fenbevik.obvito.MainActivity;
import com.fenbevik.obvito.R;
import com.fenbevik.obvito.Utils;
import com.fenbevik.obvito.db.DBADailyDatas;
import com.fenbevik.obvito.db.DBAFixedCostSettings;
import com.fenbevik.obvito.db.DataDailyData;
import com.fenbevik.obvito.db.DataFixedCostSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 固定費設定一覧
 */
public class FixedCostListFragment extends BaseFragment
        implements FixedcostItemTouchHelper.RecyclerItemTouchHelperListener, FixedcostItemTouchHelper.OnStartDragListener {

    private static final String ARGS_TYPE = "TYPE";
    private static final int TYPE_NONE = -1;
    /**
     * Read from the arguments in onCreate, and left at -1 when no arguments were given; only
     * onSwiped uses it, as the type filter for its reload.
     */
    private int mType = TYPE_NONE;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView listFixedCost;
    private TextView textEmpty;
    private FixedCostListViewAdapter adapter;
    private List<DataFixedCostSetting> list;
    private ItemTouchHelper helper;
    private View mViewBottom;

    /**
     * Handed to each adapter built in updateList; it opens FixedCostEditFragment with the tapped
     * item and that item's type and pushes it through MainActivity.nextScreen.
     */
    private FixedCostListFragment.OnListFragmentInteractionListener mListener = new OnListFragmentInteractionListener() {

        @Override
        public void onListFragmentInteraction(DataFixedCostSetting item) {
            Fragment f = FixedCostEditFragment.newInstance(item.getType(), item);
            ((MainActivity) getActivity()).nextScreen(f, true);
        }
    };

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DataFixedCostSetting item);
    }

    public FixedCostListFragment() {
    }

    /**
     * Writes the setting row first, then its holiday link under the new row id, then the daily
     * entries. Any exception is printed and -1 is returned, and the database is closed in every
     * case.
     */
    public long insertItem(Context context, DataFixedCostSetting item) {
        DBAFixedCostSettings dba = new DBAFixedCostSettings(context);
        long ret = -1;
        try {
            dba.loadDataBase();
            ret = dba.insert(item);
            dba.insertHoliday((int) ret, item.getHolidayId());
            // The new id is stored on the item before FixedCostUtils.insertDailyData runs, so that
            // step gets the id of the row just written rather than the item's old one.
            item.setId(ret);
            FixedCostUtils.Companion.insertDailyData(context, item);
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        } finally {
            dba.closeDataBase();
        }
        return ret;
    }

    /**
     * Removes only the setting and its holiday rows; onSwiped deletes the generated daily entries
     * separately through deleteDailyData. Exceptions are printed and not passed on.
     */
    public static void deleteItem(Context context, DataFixedCostSetting item) {
        DBAFixedCostSettings dba = new DBAFixedCostSettings(context);
        try {
            dba.loadDataBase();
            dba.delete(item);
            dba.deleteHoliday(item);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dba.closeDataBase();
        }

    }


    /**
     * The type is carried in the arguments Bundle under ARGS_TYPE and read back in onCreate.
     */
    public static Fragment newInstance(int type) {
        Fragment frg = new FixedCostListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_TYPE, type);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Hides the bottom navigation, makes this layout's toolbar the action bar with an up
        // arrow, and tints that arrow with the app's icon colour.
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).showBottomNavigation(false);

        // Without this the fragment's onCreateOptionsMenu is never called and the add item does
        // not appear.
        setHasOptionsMenu(true);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = toolbar.getNavigationIcon();
        drawable.setColorFilter(ExtenisonKt.getColorIcon(getContext()), PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt(ARGS_TYPE, TYPE_NONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated without a parent.
        View view = inflater.inflate(R.layout.fragment_fixedcost_list, null);

        listFixedCost = (RecyclerView) view.findViewById(R.id.listFixedCost);
        textEmpty = (TextView) view.findViewById(R.id.textEmpty);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

        // Set the layout manager
        listFixedCost.setLayoutManager(new LinearLayoutManager(getActivity()));
        listFixedCost.setItemAnimator(new DefaultItemAnimator());

        // The drag and swipe arguments have no effect, because the callback's getMovementFlags
        // always returns left-swipe only; the callback reports swipes back to this fragment.
        FixedcostItemTouchHelper itemTouchHelperCallback = new FixedcostItemTouchHelper(
                0, ItemTouchHelper.LEFT, this);
        helper = new ItemTouchHelper(itemTouchHelperCallback);
        helper.attachToRecyclerView(listFixedCost);

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here picks up settings that were added or edited in FixedCostEditFragment once
        // the user returns to this screen.
        updateList();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_fixedcost, menu);

        MenuItem menuItemInfo = menu.findItem(R.id.action_add);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = requireActivity().getTheme();
        // The add icon is tinted with the theme's color_icon_statusBar attribute, resolved at run
        // time, so it matches the current theme.
        theme.resolveAttribute(R.attr.color_icon_statusBar, typedValue, true);
        menuItemInfo.getIcon().setColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP);

        menuItemInfo.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back and action_add pushes a blank edit screen; both cases still fall through
        // to the super call for the return value.
        if (item.getItemId() == android.R.id.home) {
            ((MainActivity) getActivity()).backScreen();
        } else if (item.getItemId() == R.id.action_add) {
            ((MainActivity) getActivity()).nextScreen(new FixedCostEditFragment(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new adapter is built on every reload, with this fragment passed as its drag-start
     * listener.
     */
    private void updateList() {
        list = FixedCostUtils.Companion.getFixedCostSettings(getContext());
        adapter = new FixedCostListViewAdapter(getContext(), list, mListener, this);
        listFixedCost.setAdapter(adapter);

        dispEmptyViews();
    }


    private void dispEmptyViews() {
        // Needs an adapter to be set, so it may only run after updateList; the empty text shows
        // exactly when the adapter holds no rows.
        textEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes one daily entry per frequency step from the start date through the end date,
     * inclusive. When endDate is 0 the end equals the start, so exactly one entry is written. A
     * single DataDailyData with id -1 is reused for every insert, and only its input date changes.
     * Exceptions are swallowed silently.
     */
    public void insertDailyData(DataFixedCostSetting setting) {
        Date dateStart = Utils.toDate(setting.getStartDate());
        Date dateEnd = Utils.toDate(setting.getEndDate());
        Calendar clrNow = Calendar.getInstance();
        clrNow.setTime(dateStart);
        Calendar clrEnd = Calendar.getInstance();
        if (setting.getEndDate() == 0) {
            clrEnd.setTime(dateStart);
        } else {
            clrEnd.setTime(dateEnd);
        }

        Calendar clr = Calendar.getInstance();
        clr.setTime(dateStart);

        DBADailyDatas dba = new DBADailyDatas(getActivity());
        try {
            dba.loadDataBase();
            int field = FixedCostEditFragment.getFrequencyFields(setting.getFrequency());
            int delta = FixedCostEditFragment.getFrequencyDelta(setting.getFrequency());
            long now = Utils.getNow().getTimeInMillis();
            DataDailyData data = new DataDailyData();
            data.setId(-1);
            data.setAmount(setting.getAmount());
            data.setMemo(setting.getTitle());
            data.setCategoryId(setting.getCategoryId());
            data.setType(setting.getType());
            data.setFixedCostSettingId(setting.getId());
            data.setCreatedAt(now);
            data.setUpdatedAt(now);

            // For example, with a step of 7 days, a start of the 1st and an end of the 15th, rows
            // are written for the 1st, 8th and 15th, since the comparison uses <=.
            for (; clr.getTime().getTime() <= clrEnd.getTime().getTime(); clr.add(field, delta)) {
                data.setInputDate(clr.getTimeInMillis());
                dba.insert(data);
            }
        } catch (Exception e) {

        } finally {
            dba.closeDataBase();
        }
    }

    /**
     * Deletes every daily_datas row whose fixed_cost_setting_id matches the given id; errors are
     * ignored.
     */
    private void deleteDailyData(long settingId) {
        DBADailyDatas dba = new DBADailyDatas(getActivity());
        try {
            dba.loadDataBase();
            String sql = String.format("delete from daily_datas where fixed_cost_setting_id = '%s';", String.valueOf(settingId));
            dba.query(sql, null);
        } catch (Exception e) {

        } finally {
            dba.closeDataBase();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        FixedCostListViewAdapter.ViewHolder holder = (FixedCostListViewAdapter.ViewHolder) viewHolder;
        // The revealed background is hidden again because the swiped holder may be recycled;
        // onChildDraw shows it again on the next swipe.
        holder.viewBackground.setVisibility(View.INVISIBLE);
        if (viewHolder instanceof FixedCostListViewAdapter.ViewHolder) {
            // get the removed item
            final DataFixedCostSetting deletedItem = holder.mItem;

            // remove the item from recycler view
            deleteItem(getActivity(), deletedItem);
            // The database row is deleted before the adapter row is removed. Daily entries are
            // removed last, using the id that is still held on deletedItem.
            adapter.removeItem(position);
            deleteDailyData(deletedItem.getId());

            // showing snack bar with Undo option
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.toast_delete_message), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.undo_button), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // undo is selected, restore the deleted item
                    insertItem(getActivity(), deletedItem);
                    adapter.notifyItemInserted(position);

                    // 削除したデータをリストから復元して表示させる
                    list = FixedCostUtils.Companion.getFixedCostSettings(getActivity());
                    adapter.updateList(list);
                    adapter.notifyDataSetChanged();

                    dispEmptyViews();
                }
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }

        // Runs after every swipe, whether or not undo is ever used. It replaces the adapter's data
        // with a search whose key sets only the type, taken from mType.
        DBAFixedCostSettings dba = new DBAFixedCostSettings(getActivity());
        try {
            dba.readDataBase();
            DataFixedCostSetting key = new DataFixedCostSetting();
            key.setType(mType);
            ArrayList<DataFixedCostSetting> list = dba.search(key);
            adapter.updateList(list);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
        } finally {
            dba.closeDataBase();
        }

        dispEmptyViews();

    }

    @Override
    public void notifyItemMoved(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1, int pos1, int pos2) {

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        helper.startDrag(viewHolder);
    }
}
