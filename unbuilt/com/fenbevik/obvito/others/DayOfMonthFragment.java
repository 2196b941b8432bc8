/*
 * Settings screen for the start day of the month, the Holiday value and a choice between two
 * ranges of the month. Both day values are picked from list dialogs and stored through Utils, with
 * their names shown as row labels. The range choice is stored under the OPTION_START_OF_MONTH
 * preference and shown as one of two ticks. The range section is shown only when the start day is
 * above 1, and setTextForTwoOption recomputes that after each change. Views are bound in
 * onCreateView, the toolbar is set up in onViewCreated, and labels, click handlers and the stored
 * range option are loaded in onActivityCreated.
 */
package com.fenbevik.obvito.others;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.fenbevik.obvito.BaseFragment;
import com.fenbevik.obvito.ExtenisonKt;
import com.fenbevik.obvito.ListDialogFragment;
import com.fenbevik.obvito.MainActivity;
import com.fenbevik.obvito.PrefUtils;
import com.fenbevik.obvito.R;
import com.fenbevik.obvito.RangeOfMonthOption;
import com.fenbevik.obvito.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

// Month Setting
public class DayOfMonthFragment extends BaseFragment {
    private TextView textDayOfMonth;
    private TextView textHoliday;
    private Toolbar toolbar;
    private View layoutDayOfMonth;
    private View layoutHoliday;
    private LinearLayout ad_container;
    private LinearLayout layoutContainRangeOfMonth;
    private TextView tvTitleRangeOfMonth;
    private LinearLayout itemOption1;
    private TextView tvOption1;
    private ImageView imvTickOption1;
    private LinearLayout itemOption2;
    private TextView tvOption2;
    private ImageView imvTickOption2;

    public static Fragment newInstance() {
        return new DayOfMonthFragment();
    }

    private AdView mAdmobView = null;
    private boolean mIsAdTest = false;

    /**
     * Start days for which picking the day suggests OPTION_2; every other picked day suggests
     * DEFAULT.
     */
    private ArrayList<Integer> mListOption2Default = new ArrayList<>(Arrays.asList( 27,  28,  29, 30, 31));

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        // Inflated with no parent, so no container is used to resolve the root view's layout
        // params.
        View view = inflater.inflate(R.layout.fragment_day_of_month, null);
        toolbar = view.findViewById(R.id.toolbar);
        layoutDayOfMonth = view.findViewById(R.id.layoutDayOfMonth);
        layoutHoliday = view.findViewById(R.id.layoutHoliday);
        textDayOfMonth = view.findViewById(R.id.textDayOfMonth);
        textHoliday = view.findViewById(R.id.textHoliday);
        ad_container = view.findViewById(R.id.ad_container);

        layoutContainRangeOfMonth = (LinearLayout) view.findViewById(R.id.layoutContainRangeOfMonth);
        tvTitleRangeOfMonth = (TextView) view.findViewById(R.id.tvTitleRangeOfMonth);
        itemOption1 = (LinearLayout) view.findViewById(R.id.itemOption1);
        tvOption1 = (TextView) view.findViewById(R.id.tvOption1);
        imvTickOption1 = (ImageView) view.findViewById(R.id.imvTickOption1);
        itemOption2 = (LinearLayout) view.findViewById(R.id.itemOption2);
        tvOption2 = (TextView) view.findViewById(R.id.tvOption2);
        imvTickOption2 = (ImageView) view.findViewById(R.id.imvTickOption2);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on options-menu callbacks so the toolbar's home button reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((MainActivity) getActivity()).showBottomNavigation(false);
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the up arrow with the icon colour given by ExtenisonKt for this context.
        int color = ExtenisonKt.getColorIcon(getContext());
        toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private String getSettingName() {
        int dateValue = (int) Utils.loadSetting(getActivity(), "day_start_month");
        String dateStr = getResources().getString(R.string.others_entries_start_day_of_month, dateValue);
        return dateStr;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);

        // Month setting
        String settingStartMonth = Utils.loadSettingName(getActivity(), "day_start_month");
        textDayOfMonth.setText(settingStartMonth);

        // Holiday setting
        String holiday = Utils.loadSettingName(getActivity(), "Holiday");
        textHoliday.setText(holiday);

        layoutDayOfMonth.setOnClickListener((v) -> onDayOfMonthClick(v));
        layoutHoliday.setOnClickListener((v) -> onHolidayClick(v));

        itemOption1.setOnClickListener((v) -> {
            onClickOptionRangeOfMonth(RangeOfMonthOption.OPTION_1.getValue());
        });

        itemOption2.setOnClickListener((v) -> {
            onClickOptionRangeOfMonth(RangeOfMonthOption.OPTION_2.getValue());
        });

        // The range section needs a context for strings and preferences, so all of its setup is
        // skipped when there is none.
        if (getContext() != null) {
            Calendar calendar = Calendar.getInstance();
            String monthStr = Utils.toDateStr(getContext(), calendar.getTimeInMillis(), getString(R.string.month_format_report));
            // The section title names the current month, formatted with the month_format_report
            // pattern.
            tvTitleRangeOfMonth.setText(getString(R.string.kmO06StartDateOfMonthSectionTitle, monthStr));
            // The stored option is applied first to set the ticks, and then setTextForTwoOption
            // decides whether the section is shown. When the start day is 1 or less, that method
            // overwrites the stored option with OPTION_1 while the ticks are hidden along with
            // their section.
            int rangeOfMonthValueTemp = PrefUtils.Companion.getInstance(getContext()).getValue("OPTION_START_OF_MONTH", RangeOfMonthOption.DEFAULT.getValue());
            onClickOptionRangeOfMonth(rangeOfMonthValueTemp);
            setTextForTwoOption();
        }
    }

    void setTextForTwoOption() {
        if (getContext() == null) return;
        String settingStartMonth = Utils.loadSettingName(getContext(), "day_start_month");
        // The start day is taken back out of its display label by deleting every character except
        // digits and dots, so a label containing 15 gives 15. A label with no digits makes
        // parseInt throw NumberFormatException.
        int startDay = Integer.parseInt(settingStartMonth.replaceAll("[^\\d.]", ""));
        // With a start day of 1 or less, the two ranges are not offered and OPTION_1 is stored, so
        // the saved choice matches the hidden section.
        if (startDay <= 1) {
            layoutContainRangeOfMonth.setVisibility(View.GONE);
            PrefUtils.Companion.getInstance(getContext()).putValue("OPTION_START_OF_MONTH", RangeOfMonthOption.OPTION_1.getValue());
            return;
        }

        layoutContainRangeOfMonth.setVisibility(View.VISIBLE);

        tvOption1.setText(ExtenisonKt.getTextRangeOfPeriodTime(getContext(), RangeOfMonthOption.OPTION_1.getValue(), null, 0));
        tvOption2.setText(ExtenisonKt.getTextRangeOfPeriodTime(getContext(), RangeOfMonthOption.OPTION_2.getValue(), null, 0));
    }

    /**
     * Clears both ticks and then shows exactly one. OPTION_1 ticks the first row, and any other
     * value, including an unknown one, ticks the second. The value itself is saved exactly as
     * passed in.
     */
    private void onClickOptionRangeOfMonth(int option) {
        if (getContext() == null) return;
        imvTickOption1.setVisibility(View.GONE);
        imvTickOption2.setVisibility(View.GONE);
        if (option == RangeOfMonthOption.OPTION_1.getValue()) {
            imvTickOption1.setVisibility(View.VISIBLE);
        } else {
            imvTickOption2.setVisibility(View.VISIBLE);
        }

        PrefUtils.Companion.getInstance(getContext()).putValue("OPTION_START_OF_MONTH", option);
    }

    /**
     * The dialog is shown through the child fragment manager with the title as its tag. The type
     * tells ListDialogFragment which list to offer: 1 for start days and 2 for holidays, as used
     * below.
     */
    private void showListDialog(String title, int type, ListDialogFragment.SelectedListener onSelectedListener) {
        ListDialogFragment dialog = ListDialogFragment.getInstance(title, type);
        dialog.setOnSelectedListener(onSelectedListener);
        dialog.show(getChildFragmentManager(), title);
    }

    private void onDayOfMonthClick(View view) {
        String title = getString(R.string.others_title_start_day_of_month_param);
        showListDialog(title, 1, new ListDialogFragment.SelectedListener() {
            @Override
            public void onItemSelected(ListDialogFragment.Item data) {
                // data.id is saved as the start day, and the label is then reloaded from storage
                // rather than taken from the dialog item.
                Utils.saveSetting(getActivity(), "day_start_month", data.id);
                String settingName = Utils.loadSettingName(getActivity(), "day_start_month");
                textDayOfMonth.setText(settingName);
                int optionStartMonthIndex = RangeOfMonthOption.DEFAULT.getValue();
                if (mListOption2Default.contains(data.id)) { // Gợi ý option default: OPTION 2
                    optionStartMonthIndex = RangeOfMonthOption.OPTION_2.getValue();
                }
                // The suggested option is written after setTextForTwoOption, so it replaces the
                // OPTION_1 that method stores for a start day of 1 or less. For example, picking
                // day 28 stores OPTION_2, and picking day 10 stores DEFAULT.
                setTextForTwoOption();
                onClickOptionRangeOfMonth(optionStartMonthIndex);
            }
        });
    }

    private void onHolidayClick(View view) {
        String title = getString(R.string.others_title_start_day_of_month_holiday);
        showListDialog(title, 2, new ListDialogFragment.SelectedListener() {
            @Override
            public void onItemSelected(ListDialogFragment.Item data) {
                // Only the Holiday label changes here. setTextForTwoOption is rerun, but the range
                // option keeps its stored value unless the start day is 1 or less.
                Utils.saveSetting(getActivity(), "Holiday", data.id);
                String settingName = Utils.loadSettingName(getActivity(), "Holiday");
                textHoliday.setText(settingName);
                setTextForTwoOption();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view is resumed and paused along with the fragment, but only when one exists.
        if (mAdmobView != null) {
            mAdmobView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdmobView != null) {
            mAdmobView.pause();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button goes back through MainActivity; every item, home included, still goes on
        // to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivity) getActivity()).backScreen();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
