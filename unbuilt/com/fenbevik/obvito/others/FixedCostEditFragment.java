/*
 * Shows a form for creating or editing one recurring fixed cost or income setting and saves it.
 * The fragment arguments carry the setting and its type. onCreate turns them into working state,
 * and onViewCreated fills the widgets and attaches listeners. Those listeners keep mType,
 * mStartDate, mEndDate, endDateTime and holidayId up to date as the user edits. saveData validates
 * the name and amount, copies all of this state into mData, and writes it through the database
 * helpers, which also regenerate the daily entries for the setting. The static frequency helpers
 * turn a repeat code into a Calendar field and a step size.
 */
package com.fenbevik.obvito.others;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fenbevik.obvito.BaseFragment;
import com.fenbevik.obvito.CalculatorKeyboardFragment;
import com.fenbevik.obvito.DatePickerDialogFragment;
import com.fenbevik.obvito.ExtenisonKt;
import com.fenbevik.obvito.FixedCostUtils;
import com.fenbevik.obvito.ListDialogFragment;
import com.fenbevik.obvito.MainActivity;
import com.fenbevik.obvito.R;
import com.fenbevik.obvito.SegmentRadioButton;
import com.fenbevik.obvito.Utils;
import com.fenbevik.obvito.db.DBACategories;
import com.fenbevik.obvito.db.DBADailyDatas;
import com.fenbevik.obvito.db.DBAFixedCostSettings;
import com.fenbevik.obvito.db.DataCategory;
import com.fenbevik.obvito.db.DataDailyData;
import com.fenbevik.obvito.db.DataFixedCostSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fields below are the only state shared between the listeners, so each listener reads what
 * the others last wrote.
 */
public class FixedCostEditFragment extends BaseFragment {

    private final static String ARGS_TYPE = "type";
    private final static String ARGS_DATA = "data";

    /**
     * The setting being edited; saveData writes every form value back into this object before
     * storing it.
     */
    private DataFixedCostSetting mData;
    /**
     * 0 goes with the buttonExp segment and 1 with buttonInc; it also picks which category list
     * the spinner shows.
     */
    private int mType = 0;

    private EditText editName;
    private EditText editAmount;
    /**
     * A view over the amount field; clicking it opens the calculator keyboard bound to editAmount.
     */
    private View tvCoverEditAmount;

    private Spinner spinnerCategory;
    private Spinner spinnerRepeat;
    private SegmentRadioButton buttonExp;
    private SegmentRadioButton buttonInc;
    private TextView textStartDate;
    /**
     * Start of the schedule; the start-date picker and the end-date clamp both read and replace
     * it.
     */
    private Date mStartDate;
    private TextView textEndDate;
    private TextView textCurrentPeriod;
    /**
     * Mirrors the chosen end date in milliseconds, with 0 meaning no end date; it decides which
     * date the end picker opens on.
     */
    private long endDateTime;
    /**
     * A time of 0 means no end date; saveData stores that 0 as is.
     */
    private Date mEndDate;
    private View layoutHoliday;
    private TextView textHoliday;
    /**
     * Index passed to setTextHoliday and saved with the setting; it is forced to 0 whenever the
     * repeat position is below 3.
     */
    private int holidayId = 0;

    /**
     * Without arguments onCreate falls back to a fresh monthly setting, so this factory is the way
     * to edit an existing one.
     */
    public static Fragment newInstance(int type, DataFixedCostSetting data) {
        Fragment fragment = new FixedCostEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_DATA, data);
        args.putInt(ARGS_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            mData = (DataFixedCostSetting) args.getSerializable(ARGS_DATA);
            mType = args.getInt(ARGS_TYPE);
            // Start and end are taken from the stored millisecond values; an end value of 0 stays
            // the no-end marker.
            mStartDate = Utils.toDate(mData.getStartDate());
            mEndDate = Utils.toDate(mData.getEndDate());
            this.holidayId = mData.getHolidayId();
        } else {
            mData = new DataFixedCostSetting();
            // Frequency 6 maps to Calendar.MONTH with a step of 1 in the helpers below, so a new
            // setting repeats monthly.
            mData.setFrequency(6);
            mStartDate = Utils.getNow().getTime();
            mData.setStartDate(mStartDate.getTime());
            mStartDate = Utils.getNow().getTime();
            mEndDate = Utils.getNow().getTime();
            // Epoch 0 is the no-end marker, which the date listeners and saveData test for.
            mEndDate.setTime(0);
        }

        // The type argument overrides the type stored in the data; without arguments mType is
        // still 0.
        mData.setType(mType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fixedcost_edit, null);
        editName = view.findViewById(R.id.editName);
        editAmount = view.findViewById(R.id.editAmount);
        tvCoverEditAmount = view.findViewById(R.id.tvCoverEditAmount);

        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        spinnerRepeat = view.findViewById(R.id.spinnerRepeat);
        buttonExp = view.findViewById(R.id.buttonExp);
        buttonInc = view.findViewById(R.id.buttonInc);
        textStartDate = view.findViewById(R.id.textStartDate);
        textEndDate = view.findViewById(R.id.textEndDate);
        textCurrentPeriod = view.findViewById(R.id.textCurrentPeriod);
        textHoliday = view.findViewById(R.id.textHoliday);
        layoutHoliday = view.findViewById(R.id.layoutHoliday);
        return view;
    }

    /**
     * Finds the row whose category id equals mData's category id, so the spinner opens on the
     * saved category. It returns -1 when no row matches, for example when the list is empty.
     */
    private int getSelection(ArrayList<DataCategory> items) {
        for (int row = 0; row < items.size(); row++) {
            if (items.get(row).getId() == mData.getCategoryId()) {
                return row;
            }
        }

        return -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar becomes the support action bar below, so the save item can arrive through
        // either the toolbar listener or onOptionsItemSelected.
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_fixedcost_edit);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    saveData();
                }
                return true;
            }
        });

        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        // Tints the up arrow with the theme's colorPrimary, resolved through TypedValue.data,
        // matching the save icon tint in onCreateOptionsMenu.
        toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        RepeatAdapter repeatAdapter = new RepeatAdapter(getActivity(), getRepeatItems());
        spinnerRepeat.setAdapter(repeatAdapter);
        textCurrentPeriod.setText(ExtenisonKt.getUnitCurrency(getContext()));

        // Type 0 and type 1 categories are loaded once here, and the two segment listeners swap
        // between these prebuilt lists.
        ArrayList<DataCategory> categories;
        categories = getCategories(0);
        ArrayList<DataCategory> categories2;
        categories2 = getCategories(1);
        final ArrayList categoriesTypeExpUse = new ArrayList<DataCategory>();
        final ArrayList categoriesTypeIncUse = new ArrayList<DataCategory>();
        // Each category is fetched again through Utils.getCategory by its id, and that result is
        // what the adapter shows.
        for (int j = 0; j < categories.size(); j++) {
            categoriesTypeExpUse.add(Utils.getCategory(getActivity(), (int) categories.get(j).getId()));
        }

        for (int j = 0; j < categories2.size(); j++) {
            categoriesTypeIncUse.add(Utils.getCategory(getActivity(), (int) categories2.get(j).getId()));
        }

        // Selecting a segment here happens before its listener is attached below, so it does not
        // rebuild the adapter a second time.
        if (mData != null) {
            CategoryAdapter adapter = null;
            int selection = 0;
            mType = mData.getType();
            if (mType == 0) {
                buttonExp.setChecked(true);
                adapter = new CategoryAdapter(getActivity(), categoriesTypeExpUse);
                selection = getSelection(categoriesTypeExpUse);
            } else {
                buttonInc.setChecked(true);
                adapter = new CategoryAdapter(getActivity(), categoriesTypeIncUse);
                selection = getSelection(categoriesTypeIncUse);
            }

            spinnerCategory.setAdapter(adapter);
            spinnerCategory.setSelection(selection);
            editName.setText(mData.getTitle());
            // The amount is shown in currency format; saveData later strips the separators again.
            editAmount.setText(ExtenisonKt.getNumberFormatCurrency(getContext(), mData.getAmount()));
            // The frequency is used as the spinner position, while saveData stores the selected
            // item's id. The two match only while the repeat value array is in position order.
            spinnerRepeat.setSelection(mData.getFrequency());
            mStartDate = new Date(mData.getStartDate());
            textStartDate.setText(Utils.toDateStr(getContext(), mStartDate, getString(R.string.date_time_format)));
            // A stored end of 0 shows the "none" text and leaves mEndDate at its onCreate value.
            if (mData.getEndDate() == 0) {
                textEndDate.setText(getResources().getString(R.string.none));
            } else {
                mEndDate = new Date(mData.getEndDate());
                textEndDate.setText(Utils.toDateStr(getContext(), mEndDate, getString(R.string.date_time_format)));
            }
        }
        setTextHoliday(mData.getHolidayId());
        tvCoverEditAmount.setOnClickListener(v -> CalculatorKeyboardFragment.newInstance(editAmount, null).showKeyBoardLayoutFirstTime());

        buttonExp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked segment acts, so one switch builds one adapter. The new
                // adapter drops the previous selection, and the spinner shows its first item.
                if (isChecked) {
                    clearFocusEdt();
                    mType = 0;
                    CategoryAdapter adapter = new CategoryAdapter(getActivity(), categoriesTypeExpUse);
                    spinnerCategory.setAdapter(adapter);
                }
            }
        });

        buttonInc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clearFocusEdt();
                    mType = 1;
                    CategoryAdapter adapter = new CategoryAdapter(getActivity(), categoriesTypeIncUse);
                    spinnerCategory.setAdapter(adapter);
                }
            }
        });

        textStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusEdt();
                DatePickerDialogFragment fragment;
                DatePickerDialog.OnDateSetListener listener;
                fragment = DatePickerDialogFragment.newInstance(mStartDate.getTime());
                listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int date) {
                        // If an end date is set and the chosen start falls after it, the start is
                        // pulled back to the end date. For example, end 10 March with start picked
                        // as 20 March gives a start of 10 March.
                        mStartDate = Utils.toDate(year, month, date);
                        if (mEndDate.before(mStartDate) && mEndDate.getTime() != 0) {
                            textStartDate.setText(Utils.toDateStr(getContext(), mEndDate, getString(R.string.date_time_format)));
                            // copy so that clearing the end date later does not also reset the start date
                            mStartDate = new Date(mEndDate.getTime());
                        } else {
                            textStartDate.setText(Utils.toDateStr(getContext(), mStartDate, getString(R.string.date_time_format)));
                        }
                    }
                };
                fragment.setListener(listener);
                fragment.show(getActivity().getSupportFragmentManager(), "datepicker");
            }
        });

        // endDateTime starts from the stored value, so a setting without an end date reports 0
        // until the user picks one.
        endDateTime = mData.getEndDate();
        textEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusEdt();
                ListDialogFragment fragment;
                ListDialogFragment.SelectedListener listener;
                // Mode 8 is the end-date choice list; an item id of 1 clears the end date, and any
                // other item opens a date picker.
                fragment = ListDialogFragment.getInstance(getString(R.string.others_fixedcost_edit_end_date), 8);
                listener = new ListDialogFragment.SelectedListener() {
                    @Override
                    public void onItemSelected(ListDialogFragment.Item item) {
                        if (item.id == 1) {
                            // This resets the existing Date object in place, so anything else
                            // holding the same object would see the reset too.
                            mEndDate.setTime(0);
                            textEndDate.setText(getResources().getString(R.string.none));
                            endDateTime = 0;
                            return;
                        }
                        DatePickerDialogFragment fragment;
                        DatePickerDialog.OnDateSetListener listener;
                        // With no end date yet, the picker opens on the start date instead of the
                        // epoch-0 marker.
                        fragment = DatePickerDialogFragment.newInstance(endDateTime == 0 ? mStartDate.getTime() : mEndDate.getTime());
                        listener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int date) {
                                mEndDate = Utils.toDate(year, month, date);
                                // An end date before the start is clamped up to the start. For
                                // example, a start of 5 April with an end picked as 1 April gives
                                // an end of 5 April.
                                if (mEndDate.before(mStartDate)) {
                                    // copy so that clearing the end date later does not also reset the start date
                                    mEndDate = new Date(mStartDate.getTime());
                                    textEndDate.setText(Utils.toDateStr(getContext(), mStartDate, getString(R.string.date_time_format)));
                                } else {
                                    textEndDate.setText(Utils.toDateStr(getContext(), mEndDate, getString(R.string.date_time_format)));
                                }
                                endDateTime = mEndDate.getTime();
                            }
                        };
                        fragment.setListener(listener);
                        fragment.show(getActivity().getSupportFragmentManager(), "datepicker");
                    }
                };
                fragment.setOnSelectedListener(listener);
                fragment.show(getFragmentManager(), "");
            }
        });

        // Sets whether the holiday row is enabled for the stored frequency before any repeat
        // selection event arrives.
        setEnableTextHoliday(mData.getFrequency());
        textHoliday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title;
                title = getString(R.string.others_title_start_day_of_month_holiday);
                ListDialogFragment.SelectedListener listener;
                listener = new ListDialogFragment.SelectedListener() {
                    @Override
                    public void onItemSelected(ListDialogFragment.Item item) {
                        // The list item ids start one above the index setTextHoliday expects, so
                        // item 1 becomes holidayId 0.
                        holidayId = item.id - 1;
                        textHoliday.setText(item.name);
                    }
                };
                showListDialog(title, 2, listener);
            }
        });
        spinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A repeat position of 3 or more enables the holiday row; a lower position
                // disables it and resets holidayId to 0.
                setEnableTextHoliday(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // IME "next" on the name field opens the calculator keyboard for the amount. It returns
        // false so the default handling still runs, and any other action returns true and is
        // consumed.
        editName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                tvCoverEditAmount.performClick();
                return false;
            }
            return true;
        });

        spinnerCategory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the spinner still open after focus leaves the text fields.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearFocusEdt();
                }
                return false;
            }
        });
        spinnerRepeat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearFocusEdt();
                }
                return false;
            }
        });

        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard whenever the name field loses focus, including through
                // clearFocusEdt.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mData != null) {
            // Sets the title again after the activity is created, so mData's title is what the
            // field shows.
            editName.setText(mData.getTitle());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This inflates the same menu resource as the toolbar and tints the save icon with
        // colorPrimary.
        inflater.inflate(R.menu.menu_fixedcost_edit, menu);

        super.onCreateOptionsMenu(menu, inflater);

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        MenuItem menuItem = menu.findItem(R.id.action_save);
        Drawable drawable = menuItem.getIcon();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        menuItem.setIcon(drawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation returns to the previous screen through the activity, and save runs the
        // same path as the toolbar item.
        if (item.getItemId() == android.R.id.home) {
            ((MainActivity) getActivity()).backScreen();
        } else if (item.getItemId() == R.id.action_save) {
            saveData();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order, name first and then amount, and the method stops at the first failure
     * with an error on that field. The amount has "," and "." stripped before parsing, so "1,200"
     * parses as 1200, and a value of 0 or less is rejected.
     */
    private void saveData() {
        String name = editName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            editName.setError(getString(R.string.others_category_edit_name_empty));
            return;
        }
        String amount = editAmount.getText().toString();
        if (TextUtils.isEmpty(amount) || Utils.toNumber(amount.replace(",", "").replace(".", "")) <= 0) {
            editAmount.setError(getString(R.string.input_error_price));
            return;
        } else {
            editAmount.setError(null);
        }

        // If no category is selected, category would be null and the cast id below would fail.
        DataCategory category = (DataCategory) spinnerCategory.getSelectedItem();
        Item repeat = (Item) spinnerRepeat.getSelectedItem();
        mData.setType(mType);
        mData.setTitle(name);
        mData.setAmount(Utils.toNumber(amount.replace(",", "").replace(".", "")));
        mData.setCategoryId((int) category.getId());
        mData.setFrequency(repeat.id);
        mData.setStartDate(mStartDate.getTime());
        mData.setEndDate(mEndDate.getTime());
        mData.setUpdatedAt(Utils.getNow().getTime().getTime());
        mData.setHolidayId(holidayId);
        boolean result = false;
        // An id of -1 marks a setting not yet stored, so it is inserted with createdAt equal to
        // updatedAt; any other id updates the stored row.
        if (mData.getId() == -1) {
            mData.setCreatedAt(mData.getUpdatedAt());
            result = insertData();
        } else {
            result = updateData();
        }

        // On success a toast is shown and the screen closes; on failure the screen stays open so
        // the input is kept.
        if (result) {
            Utils.dispToastS(getActivity(), getString(R.string.others_category_edit_success));
            ((MainActivity) getActivity()).backScreen();
        } else {
            Utils.dispToastS(getActivity(), getString(R.string.others_category_edit_ng));
        }
    }

    /**
     * The row key returned by insert is assigned to mData before the daily entries are generated,
     * so those entries carry the new setting id. Any exception returns false, and the finally
     * block closes the database either way.
     */
    private boolean insertData() {
        DBAFixedCostSettings dba = new DBAFixedCostSettings(getActivity());
        boolean result = false;
        try {
            dba.loadDataBase();
            int pkey = (int) dba.insert(mData);
            dba.insertHoliday(pkey, mData.getHolidayId());
            mData.setId(pkey);
            FixedCostUtils.Companion.insertDailyData(getContext(), mData);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            dba.closeDataBase();
        }

        return result;
    }

    private boolean updateData() {
        DBAFixedCostSettings dba = new DBAFixedCostSettings(getActivity());
        boolean result = false;
        try {
            dba.loadDataBase();
            dba.update(mData);
            dba.updateHoliday(mData);
            // Old daily entries for this setting are deleted before new ones are generated, so an
            // edited schedule replaces the previous entries instead of adding to them.
            FixedCostUtils.Companion.deleteDailyData(getContext(), mData.getId());
            FixedCostUtils.Companion.insertDailyData(getContext(), mData);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            dba.closeDataBase();
        }

        return result;
    }

    /**
     * Rewrites the input dates of the daily records found for this setting. The first record gets
     * the start date, and each later record is moved one step further, using the field and delta
     * from the frequency helpers. For monthly frequency 6 starting 15 January, the records become
     * 15 January, 15 February and 15 March, in the order search returns them. Exceptions are
     * swallowed, and the database is closed in the finally block.
     */
    private void updateDailyData() {

        Date minDate = Utils.toDate(mData.getStartDate());
        Date maxDate = Utils.toDate(mData.getEndDate());
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(minDate);
        Calendar endCal = Calendar.getInstance();

        if (mData.getEndDate() == 0) {
            endCal.setTime(minDate);
        } else {
            endCal.setTime(maxDate);
        }
        minDate = startCal.getTime();

        Date d = minDate;
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        DBADailyDatas dba = new DBADailyDatas(getActivity());
        try {
            dba.loadDataBase();
            int field = getFrequencyFields(mData.getFrequency());
            int delta = getFrequencyDelta(mData.getFrequency());
            long maxTime = Utils.getNow().getTimeInMillis();
            DataDailyData search = new DataDailyData();
            search.setFixedCostSettingId(mData.getId());

            for (DataDailyData ddd : dba.search(search)) {
                ddd.setInputDate(c.getTimeInMillis());
                dba.update(ddd);
                c.add(field, delta);
            }
        } catch (Exception e) {

        } finally {
            dba.closeDataBase();
        }
    }

    /**
     * Builds a fresh row view on every call and uses the same row for the dropdown. The category
     * icon is tinted with the category's color, or left untinted when the color is empty.
     */
    private class CategoryAdapter extends ArrayAdapter<DataCategory> {

        private final ArrayList<DataCategory> items;

        public CategoryAdapter(Context context, ArrayList<DataCategory> users) {
            super(context, R.layout.item_list_category, users);
            items = users;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = getLayoutInflater().inflate(R.layout.item_list_category, null);
            TextView txtName = view.findViewById(R.id.textName);
            ImageView imgSort = view.findViewById(R.id.imageSort);
            ImageView imgIcon = view.findViewById(R.id.imageIcon);
            DataCategory category = items.get(position);
            txtName.setText(category.getName(getContext()));
            imgSort.setVisibility(View.GONE);
            imgIcon.setImageResource(category.getResourceId());
            String color = category.getColor();
            if (TextUtils.isEmpty(color)) {
                imgIcon.clearColorFilter();
            } else {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read.
                imgIcon.setColorFilter(Color.parseColor(color));
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }

    /**
     * Shows only the name of each repeat Item; the id is read in saveData.
     */
    private class RepeatAdapter extends ArrayAdapter<Item> {

        private final Item[] items;

        public RepeatAdapter(Context context, Item[] users) {
            super(context, R.layout.item_list_dialog, users);
            items = users;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = getLayoutInflater().inflate(R.layout.item_list_dialog, null);
            TextView txtName = view.findViewById(R.id.textName);
            txtName.setText(items[position].name);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }

    /**
     * A repeat choice that pairs the stored frequency id with its display name.
     */
    public class Item {
        public int id;
        public String name;

        public Item(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Returns the categories of one type. If the search throws, the exception is swallowed and an
     * empty list is returned, and the database is closed in either case.
     */
    private ArrayList<DataCategory> getCategories(int type) {
        ArrayList<DataCategory> categories = new ArrayList<>();
        DBACategories dbc = new DBACategories(getActivity());
        try {
            dbc.readDataBase();

            DataCategory search = new DataCategory();
            search.setType(type);

            categories = dbc.search(search);

        } catch (Exception e) {

        } finally {
            dbc.closeDataBase();
        }

        return categories;
    }

    /**
     * Pairs each display string with the value at the same index. The value array must be at least
     * as long as the string array, or the loop throws.
     */
    private Item[] getRepeatItems() {
        String[] viewItems = getResources().getStringArray(R.array.others_entries_repeat);
        int[] ids = getResources().getIntArray(R.array.others_entries_repeat_value);

        ArrayList<Item> items = new ArrayList<>();
        for (int i = 0; i < viewItems.length; i++) {
            items.add(new Item(ids[i], viewItems[i]));
        }
        return items.toArray(new Item[items.size()]);
    }

    /**
     * The dialog is shown with the child fragment manager and tagged with its title, while the
     * end-date dialog uses getFragmentManager.
     */
    private void showListDialog(String title, int mode, ListDialogFragment.SelectedListener listener) {
        ListDialogFragment fragment;
        fragment = ListDialogFragment.getInstance(title, mode);
        fragment.setOnSelectedListener(listener);
        fragment.show(getChildFragmentManager(), title);
    }

    private void setEnableTextHoliday(int position) {
        if (position >= 3) {
            ExtenisonKt.setEnableTextView(requireContext(), true, textHoliday, layoutHoliday);
        } else {
            ExtenisonKt.setEnableTextView(requireContext(), false, textHoliday, layoutHoliday);
            setTextHoliday(0);
            holidayId = 0;
        }
    }

    /**
     * Index 0 and 1 have their own texts, and any other value, negative ones included, falls to
     * the third text.
     */
    private void setTextHoliday(int idx) {
        switch (idx) {
            case 0:
                textHoliday.setText(getResources().getString(R.string.others_entries_start_day_of_month_holiday_1));
                break;
            case 1:
                textHoliday.setText(getResources().getString(R.string.others_entries_start_day_of_month_holiday_2));
                break;
            default:
                textHoliday.setText(getResources().getString(R.string.others_entries_start_day_of_month_holiday_3));
                break;
        }
    }

    /**
     * Clearing focus from the name field also fires its focus listener, which hides the soft
     * keyboard.
     */
    private void clearFocusEdt() {
        editAmount.clearFocus();
        editName.clearFocus();
    }

    /**
     * Frequencies 0 to 2 step by day, 3 to 5 by week of month, 6 to 11 by month and 12 by year.
     * Any other value returns 0, which is the value of Calendar.ERA.
     */
    public static int getFrequencyFields(int frequency) {
        int field = 0;
        switch (frequency) {
            case 0:
            case 1:
            case 2:
                field = Calendar.DATE;
                break;
            case 3:
            case 4:
            case 5:
                field = Calendar.WEEK_OF_MONTH;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                field = Calendar.MONTH;
                break;
            case 12:
                field = Calendar.YEAR;
                break;
        }
        return field;
    }

    /**
     * Gives the step for the field above: 0 to 2, 3, 6 and 12 step by 1, and 4 to 5 and 7 to 11
     * step by 2 to 6. For example, frequency 8 means every three months and 5 means every three
     * weeks. An unlisted value returns 0, so Calendar.add would not move the date.
     */
    public static int getFrequencyDelta(int frequency) {
        int delta = 0;
        switch (frequency) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 12:
                delta = 1;
                break;
            case 4:
            case 7:
                delta = 2;
                break;
            case 5:
            case 8:
                delta = 3;
                break;
            case 9:
                delta = 4;
                break;
            case 10:
                delta = 5;
                break;
            case 11:
                delta = 6;
                break;
        }
        return delta;
    }
}
