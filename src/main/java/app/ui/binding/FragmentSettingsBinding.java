/*
 * Binds the settings layout: a LinearLayout root with an app bar and toolbar, a container of rows,
 * five switches, six value labels and a list. inflate builds the tree against a parent and binds
 * it. bind resolves all twenty-six child ids in a fixed order before passing them to the private
 * constructor. The binding holds only view references and no setting values, so reading or
 * changing a setting goes through these views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.fenbevik.obvito.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Views of the settings screens: the setting rows with their switches and values, and the option list.
 */
public final class FragmentSettingsBinding {
  /**
   * Root of the settings tree, returned by getRoot; bind casts to LinearLayout only after all
   * twenty-six lookups pass.
   */
  private final LinearLayout rootView;

  /**
   * appBar and toolbar are both required, and bind checks appBar first, so a layout missing both
   * reports only appBar.
   */
  public final AppBarLayout appBar;

  public final Toolbar toolbar;

  /**
   * Holds the rows, but each row is also bound directly, so callers reach a row without walking
   * this container.
   */
  public final LinearLayout llContainer;

  /**
   * First of eleven required row layouts, from rowFixedCost through rowReset. Each is held only as
   * a LinearLayout reference, so any tap handling is set on it by the caller.
   */
  public final LinearLayout rowFixedCost;

  public final LinearLayout rowCategoryEdit;

  public final LinearLayout rowInitialBalance;

  public final LinearLayout rowMonthStart;

  public final LinearLayout rowMonthStartYear;

  public final LinearLayout rowDayStartCalendar;

  public final LinearLayout rowAmountCalendar;

  public final LinearLayout rowDisplayOrderGraph;

  public final LinearLayout rowGraphSettings;

  public final LinearLayout rowTabSettings;

  public final LinearLayout rowReset;

  /**
   * First of five required SwitchCompat toggles. Removing a switch's id from the layout makes bind
   * throw, so a switch that should not show must stay in the layout.
   */
  public final SwitchCompat switchPasscode;

  public final SwitchCompat switchCarryover;

  public final SwitchCompat switchHelpInputMode;

  public final SwitchCompat switchCustomKeyboard;

  public final SwitchCompat switchReminder;

  /**
   * First of six required TextViews, from tvDayStartMonth through tvReminderTime; the names follow
   * the layout ids exactly, including tvDayStartMonth beside rowMonthStart.
   */
  public final TextView tvDayStartMonth;

  public final TextView tvMonthStartYear;

  public final TextView tvDayStartCalendar;

  public final TextView tvDisplayOrderGraph;

  public final TextView tvAmountCalendar;

  public final TextView tvReminderTime;

  /**
   * Looked up last, so it is reported as missing only when every other view is present.
   */
  public final RecyclerView recyclerView;

  /**
   * Argument order must match the parameter list exactly. With twenty-six views of repeated types,
   * swapping two LinearLayout or two TextView arguments still compiles and binds the wrong view to
   * a field.
   */
  private FragmentSettingsBinding(LinearLayout rootView, AppBarLayout appBar, Toolbar toolbar,
      LinearLayout llContainer, LinearLayout rowFixedCost, LinearLayout rowCategoryEdit,
      LinearLayout rowInitialBalance, LinearLayout rowMonthStart, LinearLayout rowMonthStartYear,
      LinearLayout rowDayStartCalendar, LinearLayout rowAmountCalendar,
      LinearLayout rowDisplayOrderGraph, LinearLayout rowGraphSettings, LinearLayout rowTabSettings,
      LinearLayout rowReset, SwitchCompat switchPasscode, SwitchCompat switchCarryover,
      SwitchCompat switchHelpInputMode, SwitchCompat switchCustomKeyboard,
      SwitchCompat switchReminder, TextView tvDayStartMonth, TextView tvMonthStartYear,
      TextView tvDayStartCalendar, TextView tvDisplayOrderGraph, TextView tvAmountCalendar,
      TextView tvReminderTime, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.llContainer = llContainer;
    this.rowFixedCost = rowFixedCost;
    this.rowCategoryEdit = rowCategoryEdit;
    this.rowInitialBalance = rowInitialBalance;
    this.rowMonthStart = rowMonthStart;
    this.rowMonthStartYear = rowMonthStartYear;
    this.rowDayStartCalendar = rowDayStartCalendar;
    this.rowAmountCalendar = rowAmountCalendar;
    this.rowDisplayOrderGraph = rowDisplayOrderGraph;
    this.rowGraphSettings = rowGraphSettings;
    this.rowTabSettings = rowTabSettings;
    this.rowReset = rowReset;
    this.switchPasscode = switchPasscode;
    this.switchCarryover = switchCarryover;
    this.switchHelpInputMode = switchHelpInputMode;
    this.switchCustomKeyboard = switchCustomKeyboard;
    this.switchReminder = switchReminder;
    this.tvDayStartMonth = tvDayStartMonth;
    this.tvMonthStartYear = tvMonthStartYear;
    this.tvDayStartCalendar = tvDayStartCalendar;
    this.tvDisplayOrderGraph = tvDisplayOrderGraph;
    this.tvAmountCalendar = tvAmountCalendar;
    this.tvReminderTime = tvReminderTime;
    this.recyclerView = recyclerView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The parent supplies layout parameters during inflation. The root is attached only afterwards,
   * and only when attachToParent is true, which needs a non-null parent.
   */
  public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout containing all twenty-six ids. ViewBindings.findChildViewById
   * searches the subtree of each child of the root, so a view can sit at any depth inside the
   * root.
   */
  public static FragmentSettingsBinding bind(View rootView) {
    // id names the lookup that failed when the block is left early.
    int id;
    missingId: {
      // Ids are checked in this order: app bar and toolbar, container, rows, switches, labels,
      // list.
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.rowFixedCost;
      LinearLayout rowFixedCost = ViewBindings.findChildViewById(rootView, id);
      if (rowFixedCost == null) {
        break missingId;
      }

      id = R.id.rowCategoryEdit;
      LinearLayout rowCategoryEdit = ViewBindings.findChildViewById(rootView, id);
      if (rowCategoryEdit == null) {
        break missingId;
      }

      id = R.id.rowInitialBalance;
      LinearLayout rowInitialBalance = ViewBindings.findChildViewById(rootView, id);
      if (rowInitialBalance == null) {
        break missingId;
      }

      id = R.id.rowMonthStart;
      LinearLayout rowMonthStart = ViewBindings.findChildViewById(rootView, id);
      if (rowMonthStart == null) {
        break missingId;
      }

      id = R.id.rowMonthStartYear;
      LinearLayout rowMonthStartYear = ViewBindings.findChildViewById(rootView, id);
      if (rowMonthStartYear == null) {
        break missingId;
      }

      id = R.id.rowDayStartCalendar;
      LinearLayout rowDayStartCalendar = ViewBindings.findChildViewById(rootView, id);
      if (rowDayStartCalendar == null) {
        break missingId;
      }

      id = R.id.rowAmountCalendar;
      LinearLayout rowAmountCalendar = ViewBindings.findChildViewById(rootView, id);
      if (rowAmountCalendar == null) {
        break missingId;
      }

      id = R.id.rowDisplayOrderGraph;
      LinearLayout rowDisplayOrderGraph = ViewBindings.findChildViewById(rootView, id);
      if (rowDisplayOrderGraph == null) {
        break missingId;
      }

      id = R.id.rowGraphSettings;
      LinearLayout rowGraphSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowGraphSettings == null) {
        break missingId;
      }

      id = R.id.rowTabSettings;
      LinearLayout rowTabSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowTabSettings == null) {
        break missingId;
      }

      id = R.id.rowReset;
      LinearLayout rowReset = ViewBindings.findChildViewById(rootView, id);
      if (rowReset == null) {
        break missingId;
      }

      // Switch lookups start only after all eleven rows are found, so a missing row keeps any
      // missing switch out of the message.
      id = R.id.switchPasscode;
      SwitchCompat switchPasscode = ViewBindings.findChildViewById(rootView, id);
      if (switchPasscode == null) {
        break missingId;
      }

      id = R.id.switchCarryover;
      SwitchCompat switchCarryover = ViewBindings.findChildViewById(rootView, id);
      if (switchCarryover == null) {
        break missingId;
      }

      id = R.id.switchHelpInputMode;
      SwitchCompat switchHelpInputMode = ViewBindings.findChildViewById(rootView, id);
      if (switchHelpInputMode == null) {
        break missingId;
      }

      id = R.id.switchCustomKeyboard;
      SwitchCompat switchCustomKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (switchCustomKeyboard == null) {
        break missingId;
      }

      id = R.id.switchReminder;
      SwitchCompat switchReminder = ViewBindings.findChildViewById(rootView, id);
      if (switchReminder == null) {
        break missingId;
      }

      id = R.id.tvDayStartMonth;
      TextView tvDayStartMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvDayStartMonth == null) {
        break missingId;
      }

      id = R.id.tvMonthStartYear;
      TextView tvMonthStartYear = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthStartYear == null) {
        break missingId;
      }

      id = R.id.tvDayStartCalendar;
      TextView tvDayStartCalendar = ViewBindings.findChildViewById(rootView, id);
      if (tvDayStartCalendar == null) {
        break missingId;
      }

      id = R.id.tvDisplayOrderGraph;
      TextView tvDisplayOrderGraph = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayOrderGraph == null) {
        break missingId;
      }

      id = R.id.tvAmountCalendar;
      TextView tvAmountCalendar = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountCalendar == null) {
        break missingId;
      }

      id = R.id.tvReminderTime;
      TextView tvReminderTime = ViewBindings.findChildViewById(rootView, id);
      if (tvReminderTime == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after all lookups, so a root of the wrong type with every
      // child present throws ClassCastException here.
      return new FragmentSettingsBinding((LinearLayout) rootView, appBar, toolbar, llContainer,
          rowFixedCost, rowCategoryEdit, rowInitialBalance, rowMonthStart, rowMonthStartYear,
          rowDayStartCalendar, rowAmountCalendar, rowDisplayOrderGraph, rowGraphSettings,
          rowTabSettings, rowReset, switchPasscode, switchCarryover, switchHelpInputMode,
          switchCustomKeyboard, switchReminder, tvDayStartMonth, tvMonthStartYear,
          tvDayStartCalendar, tvDisplayOrderGraph, tvAmountCalendar, tvReminderTime, recyclerView);
    }
    // For example, a layout holding every view except tvReminderTime stops at that lookup with id
    // still set to it. The message gives a resource name ending in id/tvReminderTime, and
    // recyclerView is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
