/*
 * Shows a single-choice list dialog whose rows come from one of several fixed lists, chosen by an
 * ENTRY_ id. The getInstance overloads put the title, message, button labels, list id and, for
 * year reports, an int array into the arguments. onCreateDialog reads them back and calls
 * getEntryItems to build Item objects pairing a reported id with a display name. It then shows
 * them through MyListAdapter, and a tapped row is handed to the SelectedListener.
 */
package com.fenbevik.obvito;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class ListDialogFragment extends DialogFragment {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_BUTTON_1 = "positive";
    private static final String EXTRA_BUTTON_2 = "negative";
    private static final String EXTRA_ENTRY_ID = "entry_id";
    private static final String EXTRA_ENTRY_LIST = "entry_list";

    /**
     * Ids that pick the list built by getEntryItems; an id with no case there, such as 0 when no
     * list id was given, yields an empty list.
     */
    public static final int ENTRY_DAY_OF_MONTH = 1;  // start day (day of month)
    public static final int ENTRY_HOLIDAY = 2;
    public static final int ENTRY_DAY_OF_WEEK = 3;
    public static final int ENTRY_ORDER = 4;
    public static final int ENTRY_MONTH_OF_YEAR = 5;
    public static final int ENTRY_ORDER_GRAPH = 6;
    public static final int ENTRY_YEAR_REPORT = 7;
    public static final int ENTRY_ENDDATE = 8;

    private DialogInterface.OnClickListener okListener;
    /**
     * Not stored in the arguments, so it must be set again after recreation; while null, tapping a
     * row only closes the dialog.
     */
    private ListDialogFragment.SelectedListener mListener;

    /**
     * Inner, non-static class, so each Item holds a reference to the fragment that made it; id is
     * the value reported on selection and name is the shown text.
     */
    public class Item {
        public Item(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int id;
        public String name;
    }

    /**
     * Stores no list id, so the dialog built from this instance has no rows.
     */
    public static ListDialogFragment getInstance(String title, String message) {
        ListDialogFragment myDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_TITLE, title);
        myDialogFragment.setArguments(args);
        return myDialogFragment;
    }

    public static ListDialogFragment getInstance(String title, int listType) {
        ListDialogFragment myDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ENTRY_ID, listType);
        args.putString(EXTRA_TITLE, title);
        myDialogFragment.setArguments(args);
        return myDialogFragment;
    }

    /**
     * entryList is read only for ENTRY_YEAR_REPORT, and that case iterates it without a null
     * check, so a year-report dialog must be created through this overload with a non-null array.
     */
    public static ListDialogFragment getInstance(String title, int listType, int[] entryList) {
        ListDialogFragment myDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ENTRY_ID, listType);
        args.putString(EXTRA_TITLE, title);
        args.putIntArray(EXTRA_ENTRY_LIST, entryList);
        myDialogFragment.setArguments(args);
        return myDialogFragment;
    }

    public static ListDialogFragment getInstance(String title, String message, String btn1, String btn2) {
        ListDialogFragment myDialogFragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_BUTTON_1, btn1);
        args.putString(EXTRA_BUTTON_2, btn2);
        myDialogFragment.setArguments(args);
        return myDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String message = "";
        String title = "";
        String b1 = getString(R.string.dialog_button_ok);
        String b2 = getString(R.string.dialog_button_cancel);

        int entryListType = 0;

        Bundle args = getArguments();
        if (args != null) {
            message = args.getString(EXTRA_MESSAGE, message);
            title = args.getString(EXTRA_TITLE, title);
            b1 = args.getString(EXTRA_BUTTON_1, b1);
            b2 = args.getString(EXTRA_BUTTON_2, b2);
            // getInt returns 0 when the key is missing, and 0 matches no ENTRY_ case.
            entryListType = args.getInt(EXTRA_ENTRY_ID);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
        builder.setTitle(title);

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        final Item[] entryItems = getEntryItems(entryListType);
        // A null result becomes an empty array, so the adapter and the click handler always index
        // a real array.
        final Item[] items = entryItems != null ? entryItems : new Item[0];

        MyListAdapter adapter = new MyListAdapter(getActivity(), items);

        // which is the tapped row index, and the adapter was built on this same items array, so
        // items[which] is the tapped entry; AlertDialog closes itself after a list tap.
        builder.setAdapter(adapter, new MessageDialogFragment.OkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(mListener != null) {
                    mListener.onItemSelected(items[which]);
                }

            }

        });

        return builder.create();
    }

    /**
     * Label and value arrays are paired by index and looped over the label count, so each pair of
     * resources must have equal length: fewer values throws ArrayIndexOutOfBoundsException and
     * extra values are ignored. Returns null for unknown ids.
     */
    private Item[] getEntryItems(int entryListType) {

        Item[] itemArray = null;

        String[] entries = null;
        int[] values = null;

        switch(entryListType) {

            case ENTRY_DAY_OF_MONTH:
                // Only values are read here; each label is the format string filled with its
                // value, so a value of 25 becomes that string formatted with 25.
                int[] dayOfMonth = getResources().getIntArray(R.array.others_entries_start_day_of_month_value);
                ArrayList<ListDialogFragment.Item> items = new ArrayList<>();
                for(int i=0; i<dayOfMonth.length; i++) {
                    ListDialogFragment.Item item = new ListDialogFragment.Item(dayOfMonth[i], getResources().getString(R.string.others_entries_start_day_of_month, dayOfMonth[i]));
                    items.add(item);
                }
                itemArray = items.toArray(new ListDialogFragment.Item[items.size()]);
                break;

            case ENTRY_HOLIDAY:
                entries = getResources().getStringArray(R.array.others_entries_start_day_of_month_holiday);
                values = getResources().getIntArray(R.array.others_entries_start_day_of_month_holiday_value);

                ArrayList<ListDialogFragment.Item> list = new ArrayList<>();

                for(int i=0; i<entries.length; i++) {

                    ListDialogFragment.Item item = new ListDialogFragment.Item(values[i], entries[i]);

                    list.add(item);
                }

                itemArray = list.toArray(new ListDialogFragment.Item[list.size()]);
                break;

            case ENTRY_DAY_OF_WEEK:
                entries = getResources().getStringArray(R.array.others_entries_day_of_week);
                values = getResources().getIntArray(R.array.others_entries_day_of_week_value);

                // items was declared in the ENTRY_DAY_OF_MONTH case; a switch body is one scope,
                // so it is visible here but must be assigned again before use.
                items = new ArrayList<>();

                for(int i=0; i<entries.length; i++) {

                    ListDialogFragment.Item item = new ListDialogFragment.Item(values[i], entries[i]);

                    items.add(item);
                }

                itemArray = items.toArray(new ListDialogFragment.Item[items.size()]);
                break;
            // Both order ids show the same entries and values.
            case ENTRY_ORDER:
            case ENTRY_ORDER_GRAPH:
                entries = getResources().getStringArray(R.array.others_entries_order);
                values = getResources().getIntArray(R.array.others_entries_order_value);

                list = new ArrayList<>();

                for(int i=0; i<entries.length; i++) {

                    ListDialogFragment.Item item = new ListDialogFragment.Item(values[i], entries[i]);

                    list.add(item);
                }

                itemArray = list.toArray(new ListDialogFragment.Item[list.size()]);
                break;

            case ENTRY_MONTH_OF_YEAR:
                int[] monthOfYear = getResources().getIntArray(R.array.others_entries_month_of_year_value);
                items = new ArrayList<>();
                for(int i=0; i<monthOfYear.length; i++) {
                    ListDialogFragment.Item item = new ListDialogFragment.Item(monthOfYear[i], getResources().getString(R.string.others_entries_month_of_year, monthOfYear[i]));
                    items.add(item);
                }
                itemArray = items.toArray(new ListDialogFragment.Item[items.size()]);
                break;

            case ENTRY_YEAR_REPORT:

                // Reached only when the arguments exist, since without them the list id is 0;
                // yearList is null unless the three-argument getInstance was used.
                Bundle args = getArguments();
                int[] yearList = args.getIntArray(EXTRA_ENTRY_LIST);

                items = new ArrayList<>();
                for (int element : yearList) {
                    // Each year value becomes both the id and the argument of the title format, so
                    // 7 gives id 7 and year_report_title filled with 7.
                    ListDialogFragment.Item item = new ListDialogFragment.Item(element, getString(R.string.year_report_title, element));
                    items.add(item);
                }

                itemArray = items.toArray(new ListDialogFragment.Item[items.size()]);
                break;

            case ENTRY_ENDDATE:

                entries = getResources().getStringArray(R.array.others_entries_enddate);
                values = getResources().getIntArray(R.array.others_entries_enddate_value);

                list = new ArrayList<>();

                for(int i=0; i<entries.length; i++) {

                    ListDialogFragment.Item item = new ListDialogFragment.Item(values[i], entries[i]);

                    list.add(item);
                }

                itemArray = list.toArray(new ListDialogFragment.Item[list.size()]);
                break;
        }

        return itemArray;
    }

    /**
     * Keeps its own reference to the array so getView can read each row's name by position.
     */
    private class MyListAdapter extends ArrayAdapter<ListDialogFragment.Item> {

        Item[] items;

        public MyListAdapter(Context context, ListDialogFragment.Item[] objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every position without a parent and sets only its name, so
            // the simple_list_item_1 layout given to the superclass is never what is shown.
            View itemView = ListDialogFragment.this.getLayoutInflater().inflate(R.layout.item_list_dialog, null);
            ((TextView)itemView.findViewById(R.id.item_list_dialog_name)).setText(items[position].name);
            return itemView;
        }
    }

    public void setOkClickListener(DialogInterface.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setOnSelectedListener(ListDialogFragment.SelectedListener listener) {
        mListener = listener;
    }

    /**
     * Receives the whole Item, so callers read id for the value and name for the text.
     */
    public interface SelectedListener {
        public void onItemSelected(Item item);
    }
}
