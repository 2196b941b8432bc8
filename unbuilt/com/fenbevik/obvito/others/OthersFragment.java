/*
 * Builds the settings-style "others" screen: rows for reports, theme, ad removal and restore,
 * backup, help, and links to a list of other apps. onCreateView looks up every row and label, and
 * onViewCreated fills the labels and sets the enabled and visible state of the ad rows from
 * MainActivity's current remove-ads state. Click listeners are attached in onResume and detached
 * in onPause, so rows respond only while the fragment is resumed. Most rows hand a new fragment to
 * MainActivity.nextScreen, while backup restore starts its own activity and help goes through
 * Utils.startCommonWebViewActivity.
 */
package com.fenbevik.obvito.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.fenbevik.obvito.BaseFragment;
import com.fenbevik.obvito.ExtenisonKt;
import com.fenbevik.obvito.ListDialogFragment;
import com.fenbevik.obvito.MainActivity;
import com.fenbevik.obvito.R;
import com.fenbevik.obvito.RemovedAdsState;
import com.fenbevik.obvito.Utils;
import com.fenbevik.obvito.others.backup.BackUpRestoreActivity;
import com.fenbevik.obvito.report.ReportFragment;

/**
 * Must be hosted by MainActivity: onViewCreated, updateUiWithPurchaseAds and most click handlers
 * cast getActivity() to it, so any other host fails with ClassCastException.
 */
public class OthersFragment extends BaseFragment {

	private LinearLayout ad_container;

	private View layoutYearReport;
	private View layoutGeneralSetting;
	private View layoutAppInformation;
	private View layoutYearCategoryReport;
	private View layoutTotalReport;
	private View layoutTotalCategoryReport;
	private View layoutChangeTheme;
	private View layoutHideAd;
	private View layoutRestoreAd;
	private View layoutHelp;
	private View layoutBackup;
	private View layoutBackupRestore;
	private View layoutCalendar;
	private View layoutSmartDiet;
	private View layoutSimpleNotePad;
	private View layoutShoppingList;
	private View layoutQRCode;
	private View layoutSimpleTodoList;
	private View layoutTodoList;
	private View layoutSimpleDiary;
	private View layoutSeriesApp;
	private TextView tvCalendar;
	private TextView tvSmartDiet;
	private TextView tvSimpleNotePad;
	private TextView tvShoppingList;
	private TextView tvQRCode;
	private TextView tvSimpleTodoList;
	private TextView tvTodoList;
	private TextView tvSimpleDiary;
	private TextView tvRemoveAd;
	private TextView tvRestoreAd;
	private LinearLayout llContainer;

	private TextView textCopyright;

	private TextView textDayOfMonth;
	private TextView textStartMonthOfYear;
	private TextView textStartCalendarDay;
	private TextView textOrderGraph;
	private TextView textChangeTheme;
	private TextView textReminder;

	/**
	 * When non-null, onResume and onPause forward the lifecycle to this ad view through resume()
	 * and pause().
	 */
	private AdView mAdmobView = null;
	private boolean mIsAdTest = false;

	public static Fragment newInstance() {
		return new OthersFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment adds no items to the options menu.
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.fragment_others, container, false);
		layoutYearReport = v.findViewById(R.id.layoutYearReport);
		layoutGeneralSetting = v.findViewById(R.id.layoutGeneralSetting);
		layoutAppInformation = v.findViewById(R.id.layoutAppInformation);
		layoutYearCategoryReport = v.findViewById(R.id.layoutYearCategoryReport);
		layoutTotalReport = v.findViewById(R.id.layoutTotalReport);
		layoutTotalCategoryReport = v.findViewById(R.id.layoutTotalCategoryReport);
		layoutChangeTheme = v.findViewById(R.id.layoutChangeTheme);
		layoutHideAd = v.findViewById(R.id.layoutHideAd);
		layoutRestoreAd = v.findViewById(R.id.layoutRestoreAd);
		layoutBackup = v.findViewById(R.id.layoutBackup);
		layoutBackupRestore = v.findViewById(R.id.layoutBackupRestore);
		layoutHelp = v.findViewById(R.id.layoutHelp);

		textCopyright = v.findViewById(R.id.textCopyright);

		this.ad_container = v.findViewById(R.id.ad_container);
		textDayOfMonth = v.findViewById(R.id.textDayOfMonth);
		textStartMonthOfYear = v.findViewById(R.id.textStartMonthOfYear);
		textStartCalendarDay = v.findViewById(R.id.textStartCalendarDay);
		textOrderGraph = v.findViewById(R.id.textOrderGraph);
		textChangeTheme = v.findViewById(R.id.textChangeTheme);
		textReminder = v.findViewById(R.id.textReminder);

		layoutCalendar = v.findViewById(R.id.layoutCalendar);
		layoutSmartDiet = v.findViewById(R.id.layoutSmartDiet);
		layoutSimpleNotePad = v.findViewById(R.id.layoutSimpleNote);
		layoutShoppingList = v.findViewById(R.id.layoutShoppingList);
		layoutQRCode = v.findViewById(R.id.layoutQRCode);
		layoutSimpleTodoList = v.findViewById(R.id.layoutSimpleTodoList);
		layoutTodoList = v.findViewById(R.id.layoutTodoList);
		layoutSimpleDiary = v.findViewById(R.id.layoutSimpleDiary);
		tvCalendar = v.findViewById(R.id.tvCalendar);
		tvSmartDiet = v.findViewById(R.id.tvSmartDiet);
		tvSimpleNotePad = v.findViewById(R.id.tvSimpleNote);
		tvShoppingList = v.findViewById(R.id.tvShoppingList);
		tvQRCode = v.findViewById(R.id.tvQRCode);
		tvSimpleTodoList = v.findViewById(R.id.tvSimpleTodoList);
		tvTodoList = v.findViewById(R.id.tvTodoList);
		tvSimpleDiary = v.findViewById(R.id.tvSimpleDiary);

		layoutSeriesApp = v.findViewById(R.id.layoutSeriesApp);

		tvRemoveAd = v.findViewById(R.id.tvRemoveAd);
		tvRestoreAd = v.findViewById(R.id.tvRestoreAd);
		// The container for the theme tint: onViewCreated passes it to ExtenisonKt.setColor with
		// the tag "TAG_IMAGE" and the primary color.
		llContainer = v.findViewById(R.id.llContainerOther);

		return v;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so every field looked up there is already set; setValues and
		// the ad-row update both read MainActivity.getCurrentRemoveAdsState().
		setValues();
		setUIWithAdsSettingsScreen(((MainActivity) getActivity()).getCurrentRemoveAdsState());
		ExtenisonKt.setColor(getContext(), llContainer, "TAG_IMAGE",
				ExtenisonKt.getColorPrimary(getContext()));
	}

	/**
	 * Handles three cases. CHECKED_PURCHASED disables both the remove row and the restore row.
	 * CHECKED_CAN_RESTORED enables both. Any other value enables remove and disables restore. It
	 * is public, so it can be called again with a new state.
	 */
	public void setUIWithAdsSettingsScreen(int adsState) {
		if (adsState == RemovedAdsState.CHECKED_PURCHASED.getValue()) {
			ExtenisonKt.setEnableTextView(requireContext(), false, tvRemoveAd, layoutHideAd);
			ExtenisonKt.setEnableTextView(requireContext(), false, tvRestoreAd, layoutRestoreAd);
		} else {
			ExtenisonKt.setEnableTextView(requireContext(), true, tvRemoveAd, layoutHideAd);
			ExtenisonKt.setEnableTextView(requireContext(),
					adsState == RemovedAdsState.CHECKED_CAN_RESTORED.getValue(), tvRestoreAd, layoutRestoreAd);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String copyright = getString(R.string.others_title_copyright);
		textCopyright.setText(copyright);
		textCopyright.setText(getString(R.string.others_title_copyright, Utils.getVersionName(getActivity())));
	}

	/**
	 * Each app-link label is its own title string followed by the shared DS01ADAppNameLabel
	 * string. The theme label comes from the saved setting name. The method ends by applying the
	 * series-app visibility.
	 */
	private void setValues() {
		tvCalendar.setText(getString(R.string.kmo01OthersCalendarAppTitleLabel) + getString(R.string.DS01ADAppNameLabel));
		tvSmartDiet.setText(getString(R.string.kmo01OthersDietAppTitleLabel) + getString(R.string.DS01ADAppNameLabel));
		tvSimpleNotePad.setText(getString(R.string.kmo01OthersMemoAppTitleLabel) + getString(R.string.DS01ADAppNameLabel));
		tvShoppingList.setText(getString(R.string.kmo01OthersShoppingAppTitleLabel) + getString(R.string.DS01ADAppNameLabel));
		tvQRCode.setText(getString(R.string.kmo01OthersQRAppTitleLabel) + getString(R.string.DS01ADAppNameLabel));
		tvSimpleTodoList.setText(getString(R.string.kmo01OthersSTodoAppTitleLabel) + getString(R.string.DS01ADAppNameLabel));
		tvTodoList.setText(getString(R.string.kmo01OthersTodoAppTitleLabel) + getString(R.string.DS01ADAppNameLabel));
		tvSimpleDiary.setText(getString(R.string.kmo01OthersDiaryAppTitleLabel) + getString(R.string.DS01ADAppNameLabel));

		// Uses the same "theme_setting" key that onChangeThemeClick reads as a position.
		String theme = Utils.loadSettingName(getActivity(), "theme_setting");
		textChangeTheme.setText(theme);

		updateUiWithPurchaseAds();
	}

	/**
	 * Hides the whole series-app block when ads are purchased and shows it for every other state.
	 * It is public, so it can be called again after the state changes.
	 */
	public void updateUiWithPurchaseAds() {
		if (((MainActivity) getActivity()).getCurrentRemoveAdsState() == RemovedAdsState.CHECKED_PURCHASED.getValue()) {
			layoutSeriesApp.setVisibility(View.GONE);
		} else {
			layoutSeriesApp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called from each onResume. It binds 20 rows, and removeListener clears every one of them in
	 * onPause, so the two lists must stay in step when a row is added.
	 */
	private void setListener() {
		layoutGeneralSetting.setOnClickListener(this::onGeneralSettingClick);
		layoutAppInformation.setOnClickListener(this::onAppInFormationClick);
		layoutYearReport.setOnClickListener(this::onYearReportClick);
		layoutYearCategoryReport.setOnClickListener(this::onYearCategoryReportClick);
		layoutTotalReport.setOnClickListener(this::onTotalReportClick);
		layoutTotalCategoryReport.setOnClickListener(this::onTotalCategoryReportClick);
		layoutChangeTheme.setOnClickListener(this::onChangeThemeClick);
		layoutHideAd.setOnClickListener(this::onHideAdClick);
		layoutRestoreAd.setOnClickListener(this::onRestoreAdClick);
		layoutBackup.setOnClickListener(this::onBackupClick);
		layoutBackupRestore.setOnClickListener(this::onBackupRestoreClick);
		layoutHelp.setOnClickListener(this::onHelpClick);
		// Each app row passes a fixed package id to Utils.openAppPlayStore. requireActivity()
		// throws if the fragment is detached, but these listeners exist only while the fragment is
		// resumed.
		layoutCalendar.setOnClickListener(v -> {
			Utils.openAppPlayStore(requireActivity(), "com.fenbevik.SimpleCalendar");
		});
		layoutSmartDiet.setOnClickListener(v -> {
			Utils.openAppPlayStore(requireActivity(), "com.fenbevik.smartdiet");
		});
		layoutSimpleNotePad.setOnClickListener(v -> {
			Utils.openAppPlayStore(requireActivity(), "com.fenbevik.memo");
		});
		layoutShoppingList.setOnClickListener(v -> {
			Utils.openAppPlayStore(requireActivity(), "com.fenbevik.shoppinglist");
		});
		layoutQRCode.setOnClickListener(v -> {
			Utils.openAppPlayStore(requireActivity(), "com.fenbevik.qr");
		});
		layoutSimpleTodoList.setOnClickListener(v -> {
			Utils.openAppPlayStore(requireActivity(), "com.fenbevik.simpletodo");
		});
		layoutTodoList.setOnClickListener(v -> {
			Utils.openAppPlayStore(requireActivity(), "com.fenbevik.multitodo");
		});
		layoutSimpleDiary.setOnClickListener(v -> {
			Utils.openAppPlayStore(requireActivity(), "com.fenbevik.diary");
		});
	}

	private void onAppInFormationClick(View v) {
		((MainActivity) getActivity()).nextScreen(new AppInFormationFragment(), true);
	}

	private void onGeneralSettingClick(View v) {
		((MainActivity) getActivity()).nextScreen(new BasicSettingFragment(), true);
	}

	/**
	 * Clears every listener set in setListener, so a tap that arrives while paused starts no
	 * navigation.
	 */
	private void removeListener() {
		layoutYearReport.setOnClickListener(null);
		layoutGeneralSetting.setOnClickListener(null);
		layoutAppInformation.setOnClickListener(null);
		layoutYearCategoryReport.setOnClickListener(null);
		layoutTotalReport.setOnClickListener(null);
		layoutTotalCategoryReport.setOnClickListener(null);
		layoutChangeTheme.setOnClickListener(null);
		layoutHideAd.setOnClickListener(null);
		layoutRestoreAd.setOnClickListener(null);
		layoutBackup.setOnClickListener(null);
		layoutBackupRestore.setOnClickListener(null);
		layoutHelp.setOnClickListener(null);
		layoutCalendar.setOnClickListener(null);
		layoutSmartDiet.setOnClickListener(null);
		layoutSimpleNotePad.setOnClickListener(null);
		layoutShoppingList.setOnClickListener(null);
		layoutQRCode.setOnClickListener(null);
		layoutSimpleTodoList.setOnClickListener(null);
		layoutTodoList.setOnClickListener(null);
		layoutSimpleDiary.setOnClickListener(null);
	}


	/**
	 * The listener is registered before show so the selection reaches the caller. The child
	 * fragment manager ties the dialog to this fragment, and the title doubles as the dialog's
	 * tag.
	 */
	private void showListDialog(String title, int orderType,
								ListDialogFragment.SelectedListener select) {
		ListDialogFragment dialog =
				ListDialogFragment.getInstance(title, orderType);
		dialog.setOnSelectedListener(select);
		dialog.show(getChildFragmentManager(), title);
	}

	private void onYearReportClick(View clickView) {
		// The year report opens in the mode taken from YearReportFragment's companion.
		int mode = YearReportFragment.Companion.getMODE_YEAR();
		YearReportFragment fragment = YearReportFragment.Companion.newInstance(mode);
		((MainActivity) getActivity()).nextScreen(fragment, true);
	}

	private void onYearCategoryReportClick(View v) {
		// The same ReportFragment backs the all-time category report; only the mode differs,
		// TYPE_BY_YEAR here and TYPE_BY_ALL below.
		int mode = ReportFragment.Companion.getTYPE_BY_YEAR();
		ReportFragment fragment = ReportFragment.Companion.newInstance(mode);
		((MainActivity) getActivity()).nextScreen(fragment, true);
	}

	private void onTotalReportClick(View clickView) {
		TotalReportFragment fragment = TotalReportFragment.Companion.newInstance();
		((MainActivity) getActivity()).nextScreen(fragment, true);
	}

	private void onTotalCategoryReportClick(View v) {
		int mode = ReportFragment.Companion.getTYPE_BY_ALL();
		ReportFragment fragment = ReportFragment.Companion.newInstance(mode);
		((MainActivity) getActivity()).nextScreen(fragment, true);
	}

	private void onChangeThemeClick(View v) {
		// The activity is read once and null-checked, so a click that arrives after detaching does
		// nothing.
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// No saved theme falls back to the first one
			Object saved = Utils.loadSetting(activity, "theme_setting");
			// The stored value is expected to be an Integer. A saved 2 opens the theme screen at
			// position 2, and no saved value gives 0.
			int position = saved != null ? (Integer) saved : 0;
			Fragment fragment = ChangeThemeFragment.Companion.newInstance(position);
			((MainActivity) activity).nextScreen(fragment, true);
		}
	}

	private void onHideAdClick(View v) {
		((MainActivity) getActivity()).hideAd();
	}

	private void onRestoreAdClick(View v) {
		((MainActivity) getActivity()).reStoreAd();
	}

	private void onBackupClick(View v) {
		((MainActivity) getActivity()).nextScreen(BackupFragment.newInstance(), true);
	}

	private void onBackupRestoreClick(View v) {
		// Unlike the other rows, this one starts a separate activity instead of pushing a fragment
		// through nextScreen.
		Intent intent = new Intent(getActivity(), BackUpRestoreActivity.class);
		startActivity(intent);
	}

	private void onHelpClick(View v) {
		// The screen is identified by the enum constant's name string, "HelpFAQ".
		Utils.startCommonWebViewActivity(getActivity(), ScreenName.HelpFAQ.name());
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mAdmobView != null) {
			// Keeps the ad view's lifecycle in step with the fragment's.
			mAdmobView.resume();
		}

		((MainActivity) getActivity()).showBottomNavigation(true);
		((MainActivity) getActivity()).showOrHideAdsLayout(View.GONE);
		// Attached last, after the bottom navigation is shown and the ads layout is hidden, so
		// rows become clickable only once the screen is set up.
		setListener();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mAdmobView != null) {
			// Pauses the ad view while the fragment is not in the foreground.
			mAdmobView.pause();
		}

		// Pairs with setListener in onResume, so rows do not react between onPause and the next
		// onResume.
		removeListener();
	}
}
