/*
 * Builds a settings screen that reads stored values through AppUtils.helper and PreferenceStore
 * into switches and labels, and writes each change back as soon as a switch flips or a picker item
 * is chosen. onViewCreated fills the controls in loadSettings before setupClickListeners attaches
 * listeners, so the first isChecked assignments never trigger a save, and onResume rebinds the
 * passcode switch with its listener detached. Rows open other screens by handing a new fragment to
 * MainActivity.replaceFragment. The reminder switch is driven by touch events rather than check
 * changes, so enabling it runs through exact-alarm and notification permission checks. Reset asks
 * for confirmation twice before clearing fixed costs, holidays and all database data.
 */
package app.settings

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.app.ActivityCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.category.edit.CategoryEditFragment
import app.dialog.AlertDialogFragment
import app.dialog.ListDialogFragment
import app.dialogs.AppUtils
import app.dialogs.CategoryHelper
import app.graph.GraphSettingsFragment
import app.obvito.db.DatabaseHelper
import app.obvito.db.FixedCostDao
import preferences.PreferenceStore
import app.reminder.ReminderFragment
import com.fenbevik.obvito.R.string as StringRes
import app.tabs.TabSettingsFragment
import app.ui.base.BaseFragment2
import app.ui.binding.FragmentSettingsBinding
import com.fenbevik.obvito.arch.extensions.canScheduleExactAlarms
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getBackgroundColor
import com.fenbevik.obvito.arch.extensions.openAppSettings
import com.fenbevik.obvito.arch.extensions.openNotificationSettings
import com.fenbevik.obvito.arch.extensions.showConfirmDialog
import com.fenbevik.obvito.arch.extensions.tintImagesByTag
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.ui.others.setting.PasscodeActivity
import ui.fixedcost.FixedCostListFragment

class SettingsFragment : BaseFragment2() {

    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException, so every method here must run only after the view
     * exists.
     */
    private lateinit var binding: FragmentSettingsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        loadSettings()
        setupClickListeners()
    }

    private fun setupToolbar() {
        // Registers for menu callbacks so the up arrow's press reaches onOptionsItemSelected.
        setHasOptionsMenu(true)

        (activity as? MainActivity)?.let {
            // Runs only when the host is MainActivity: the app navigation is hidden and this
            // screen's toolbar becomes the action bar with an up arrow.
            it.setNavigationVisible(false)
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // SRC_IN keeps the navigation icon's alpha shape and replaces its colour with the accent
        // colour; views tagged TAG_IMAGE inside llContainer get the background colour.
        context?.let {
            // 戻るボタンの色を設定
            binding.toolbar.navigationIcon?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    it.getAccentColor(),
                    BlendModeCompat.SRC_IN
                )
            // レイアウト内のタグ付き画像に色を設定
            context?.tintImagesByTag(binding.llContainer, "TAG_IMAGE", it.getBackgroundColor())
        }
        (activity as? MainActivity)?.setAdVisibility(View.GONE)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The up arrow makes MainActivity refresh its fragment, and the call still falls through
        // to super, whose result is returned.
        when (item.itemId) {
            android.R.id.home -> {
                (activity as? MainActivity)?.refreshFragment()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Re-reading here makes the switch show whether PasscodeActivity actually saved a passcode
        // after the user comes back from it.
        refreshPasscodeSwitch()
    }

    private fun refreshPasscodeSwitch() {
        val pc = AppUtils.helper.getSetting(activity, "passcode_setting")
        // Detaching the listener first keeps this programmatic change from calling
        // onPasscodeSwitchChanged, which would otherwise launch PasscodeActivity or wipe the
        // stored passcode.
        binding.switchPasscode.setOnCheckedChangeListener(null)
        // Only an Int equal to 1 counts as on; null or any other value shows the switch off.
        binding.switchPasscode.isChecked = (pc is Int && pc == 1)
        binding.switchPasscode.setOnCheckedChangeListener { buttonView, isChecked ->
            onPasscodeSwitchChanged(buttonView, isChecked)
        }
    }

    // ロード時の読み込みと設定
    private fun loadSettings() {
        val helper = AppUtils.helper

        // The same Int-equals-1 rule applies; no listeners are attached yet, so these assignments
        // write nothing back.
        var isCarryover =
            helper.getSetting(activity, "disp_carryover")
        binding.switchCarryover.isChecked = (isCarryover is Int && isCarryover == 1)

        var isHelpInput =
            helper.getSetting(activity, "help_inputmode")
        binding.switchHelpInputMode.isChecked = (isHelpInput is Int && isHelpInput == 1)

        // Labels take the helper's display text for each key rather than the raw stored value.
        binding.tvDayStartMonth.text = helper.getSettingDisplayName(requireContext(), "day_start_month")
        binding.tvMonthStartYear.text = helper.getSettingDisplayName(requireContext(), "month_start_year")
        binding.tvDayStartCalendar.text = helper.getSettingDisplayName(requireContext(), "day_start_calendar")
        binding.tvDisplayOrderGraph.text = helper.getSettingDisplayName(requireContext(), "display_order_graph")
        binding.tvAmountCalendar.text = helper.getSettingDisplayName(requireContext(), "amount_calendar")

        // Going through toString then toIntOrNull accepts any stored object whose text is "1"; a
        // null value becomes the text "null", parses to null and is treated as off.
        val setReminderValueStr = helper.getSetting(activity, "reminder_setting").toString()
        val setReminderValue = setReminderValueStr.toIntOrNull() // null safe に変換

        if (setReminderValue == null || setReminderValue != 1) {
            binding.switchReminder.isChecked = false
            binding.tvReminderTime.setText(StringRes.reminder_not_set)
        } else {
            val reminderHourObj =
                helper.getSetting(activity, "reminder_hour")
            val reminderHourStr = reminderHourObj.toString()
            // toInt throws NumberFormatException if reminder_hour's text is not an integer; -1
            // means no time has been chosen and falls to the not-set branch.
            if (reminderHourStr.toInt() != -1) {
                val time = reminderHourStr.toInt()
                // 下2桁を分、それ以上を時とする
                // 例: 2020 -> 20:20
                val h = (time / 100)
                // For example 930 gives h = 9 and m = 30, shown as "09:30".
                val m = (time % 100)
                binding.tvReminderTime.text = String.format("%02d:%02d", h, m)

                // メインスレッドで後からチェックを付ける
                Handler(Looper.getMainLooper()).post {
                    checkReminderSwitch()
                }
            } else {
                binding.switchReminder.isChecked = false
                binding.tvReminderTime.setText(StringRes.reminder_not_set)
            }
        }
    }

    // リマインダーのチェックを付ける
    private fun checkReminderSwitch() {
        // switchReminder has no check-change listener, only a touch listener, so setting isChecked
        // here saves nothing.
        binding.switchReminder.isChecked = true
    }

    private fun enableReminder() {
        val context = requireContext()

        // Exact-alarm permission is checked first; if it is missing, both dialog buttons turn the
        // switch off, confirm also opens the app settings, and the return skips the notification
        // checks.
        if (!context.canScheduleExactAlarms()) {

            this.context?.showConfirmDialog(
                title = null,
                getString(StringRes.exact_alarm_permission_message),
                true,
                callback = {
                    binding.switchReminder.isChecked = false
                    this@SettingsFragment.context?.openAppSettings() // 設定画面を開く
                },
                callBackCancel = { binding.switchReminder.isChecked = false }
            )
            return
        }


        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older versions
        // go straight to ReminderFragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

            // With permission already granted ReminderFragment opens; the switch is not checked
            // here.
            if (CategoryHelper.hasAllPermissions(permissions, requireContext())) {
                (activity as? MainActivity)?.replaceFragment(ReminderFragment(), true)
            } else {
                // A true rationale means the user has declined before, so the dialog sends them to
                // notification settings instead, and cancel leaves the switch alone; otherwise the
                // request goes through the activity with code 123, so its result reaches the
                // activity's onRequestPermissionsResult, not this fragment.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    this.context?.showConfirmDialog(title = null,
                        getString(StringRes.notification_permission_message), true,
                        callback = {
                            binding.switchReminder.isChecked = false
                            requireContext().openNotificationSettings()  // 設定画面を開く
                        },
                        callBackCancel = { }
                    )
                } else {
                    // アクティビティから権限をリクエスト
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        123
                    )
                }
            }
        }else{
            (activity as? MainActivity)?.replaceFragment(ReminderFragment(), true)
        }
    }

    private fun setupClickListeners() {

        // The stored flag is the inverse of the switch, so with nothing stored the switch starts
        // checked.
        binding.switchCustomKeyboard.isChecked = !PreferenceStore.get(requireContext())
            .getBoolean("IS_ORDER_CUSTOM_KEYBOARD", false)
        binding.switchCustomKeyboard.setOnCheckedChangeListener { buttonView, isChecked ->
            saveCustomKeyboardSetting(buttonView, isChecked)
        }

        binding.rowFixedCost.setOnClickListener { view: View ->
            openInputFormatScreen(view)
        }
        binding.rowCategoryEdit.setOnClickListener { view: View ->
            openDataScreen(
                view
            )
        }
        binding.rowInitialBalance.setOnClickListener { view: View ->
            openAboutScreen(
                view
            )
        }

        binding.switchCarryover.setOnCheckedChangeListener { buttonView, isChecked ->
            saveCarryoverSetting(buttonView, isChecked)
        }
        binding.rowMonthStart.setOnClickListener { view: View ->
            openCategoryScreen(view)
        }
        binding.rowMonthStartYear.setOnClickListener { view: View ->
            pickMonthStartYear(view)
        }
        binding.rowAmountCalendar.setOnClickListener { view: View ->
            pickAmountCalendar(view)
        }
        binding.rowDayStartCalendar.setOnClickListener { view: View ->
            pickDayStartCalendar(view)
        }
        binding.rowDisplayOrderGraph.setOnClickListener { view: View ->
            pickDisplayOrder(view)
        }
        binding.rowGraphSettings.setOnClickListener { view: View ->
            openGraphSettings(view)
        }
        binding.rowTabSettings.setOnClickListener { view: View ->
            openTabSettings(view)
        }
        // The touch listener consumes every event, so the switch never toggles itself;
        // handleReminderTouch decides each state change.
        binding.switchReminder.setOnTouchListener { view: View, event: MotionEvent ->
            handleReminderTouch(view, event)
        }
        binding.switchHelpInputMode.setOnCheckedChangeListener { buttonView, isChecked ->
            onHelpInputModeChanged(buttonView, isChecked)
        }
        binding.rowReset.setOnClickListener { view: View ->
            onResetClick(view)
        }
    }

    // Passcode switch
    private fun onPasscodeSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Ignores changes while the fragment is not resumed.
        if (!isResumed) return
        if (isChecked) {
            // go to setup screen
            val intent =
                Intent(requireContext(), PasscodeActivity::class.java)
            intent.putExtra("ARG_MODE", 0)
            requireContext().startActivity(intent)
            // After setup returns, onResume() will update UI
        } else {
            // Turning off stores 0 and replaces the stored passcode with -1.
            AppUtils.helper.setSetting(activity, "passcode_setting", 0)
            AppUtils.helper.setSetting(activity, "passcode", -1)
        }
    }

    // 繰越表示の設定を保存
    private fun saveCarryoverSetting(buttonView: CompoundButton?, isChecked: Boolean) {
        // Stored as a Long 1 or 0.
        AppUtils.helper.setSetting(
            activity,
            "disp_carryover",
            (if (isChecked) 1 else 0).toLong()
        )
    }

    // 設定をヘルプ表示に保存
    private fun onHelpInputModeChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        AppUtils.helper.setSetting(
            activity,
            "help_inputmode",
            (if (isChecked) 1 else 0).toLong()
        )
    }

    private fun openInputFormatScreen(view: View) {
        (activity as? MainActivity)?.replaceFragment(FixedCostListFragment(), true)
    }

    private fun openDataScreen(view: View) {
        (activity as? MainActivity)?.replaceFragment(CategoryEditFragment(), true)
    }

    private fun openAboutScreen(view: View) {
        (activity as? MainActivity)?.replaceFragment(InitialBalanceFragment.newInstance(), true)
    }

    // リセットを呼ぶ
    private fun onResetClick(view: View) {
        showResetDialog()
    }

    private fun openCategoryScreen(view: View) {
        (activity as? MainActivity)?.replaceFragment(MonthStartFragment(), true)
    }

    // 設定をカスタムキーボードに保存
    // リバースなのでチェックをいれなければtrue
    private fun saveCustomKeyboardSetting(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceStore.get(requireContext())
            .putBoolean("IS_ORDER_CUSTOM_KEYBOARD", !isChecked)
    }

    private fun openGraphSettings(view: View) {
        (activity as? MainActivity)?.replaceFragment(GraphSettingsFragment.newInstance(), true)
    }
    // 表示するタブの設定
    private fun openTabSettings(view: View) {
        (activity as? MainActivity)?.replaceFragment(
            TabSettingsFragment.newInstance(),
            true
        )
    }

    // 選択ダイアログ表示の設定
    private fun showPickerDialog(title: String, pickerType: Int, listener: ListDialogFragment.OnItemSelectedListener) {
        // pickerType selects what ListDialogFragment lists, and the title also serves as the
        // dialog's tag in childFragmentManager.
        val dialog = ListDialogFragment.newInstance(
            title,
            pickerType
        )
        dialog.setSelectionListener(listener)
        dialog.show(childFragmentManager, title)
    }


    private fun pickMonthStartYear(view: View) {
        var title = getString(StringRes.month_start_year_title)
        showPickerDialog(title, 5,
            object : ListDialogFragment.OnItemSelectedListener {
                override fun onItemSelected(item: ListDialogFragment.Item) {
                    // After saving, the label is re-read through getSettingDisplayName so it
                    // matches what loadSettings shows; pickAmountCalendar instead shows item.label
                    // directly.
                    AppUtils.helper.setSetting(activity, "month_start_year", item.value)
                    binding.tvMonthStartYear.text =
                        AppUtils.helper.getSettingDisplayName(requireContext(), "month_start_year")
                }
            })
    }

    private fun pickAmountCalendar(view: View) {
        val title = getString(StringRes.amount_calendar_title)
        showPickerDialog(title, 10,
            object : ListDialogFragment.OnItemSelectedListener {
                override fun onItemSelected(item: ListDialogFragment.Item) {
                    AppUtils.helper.setSetting(activity, "amount_calendar", item.value)
                    binding.tvAmountCalendar.text = item.label
                }
            })
    }

    private fun pickDayStartCalendar(view: View) {
        val title = getString(StringRes.day_start_calendar_title)
        showPickerDialog(title, 3,
            object : ListDialogFragment.OnItemSelectedListener {
                override fun onItemSelected(item: ListDialogFragment.Item) {
                    AppUtils.helper.setSetting(activity, "day_start_calendar", item.value)
                    binding.tvDayStartCalendar.text = AppUtils.helper.getSettingDisplayName(requireContext(), "day_start_calendar")
                }
            })
    }

    private fun pickDisplayOrder(view: View) {
        val title = getString(StringRes.display_order_graph_title)
        showPickerDialog(title, 6,
            object : ListDialogFragment.OnItemSelectedListener {
                override fun onItemSelected(item: ListDialogFragment.Item) {
                    AppUtils.helper.setSetting(activity, "display_order_graph", item.value)
                    binding.tvDisplayOrderGraph.text = AppUtils.helper.getSettingDisplayName(requireContext(), "display_order_graph")
                }
            })
    }

    private fun handleReminderTouch(view: View, event: MotionEvent): Boolean {
        // Returning true on ACTION_DOWN is needed to keep receiving the gesture, so ACTION_UP
        // arrives here; every other action also returns true, which blocks the switch's own
        // toggling.
        if (event.action == MotionEvent.ACTION_DOWN) {
            // 処理済みを示す
            return true
        } else if (event.action == MotionEvent.ACTION_UP) {
            // UIを変更
            if (!binding.switchReminder.isChecked) {

                // Enabling only starts the permission and navigation flow; the switch is not
                // checked on this path.
                enableReminder()

            } else {
                // Turning off cancels the scheduled reminder, resets the label and switch, and
                // stores 0; reminder_hour is left as it was.
                AppUtils.helper.cancelReminder(requireContext())
                binding.tvReminderTime.setText(StringRes.reminder_not_set)
                binding.switchReminder.isChecked = false
                AppUtils.helper.setSetting(activity, "reminder_setting", 0)
            }
            return true
        }
        return true
    }

    private fun showResetDialog() {
        val title = getString(StringRes.reset_title)
        val message = getString(StringRes.reset_message)
        val okText = getString(StringRes.reset_ok)
        val cancelText = getString(StringRes.reset_cancel)

        val alertDialogFragment = AlertDialogFragment.newInstanceWithButtons(title, message, okText, cancelText)

        // Data is cleared only after two confirmations: the first positive button opens a second
        // dialog with the same title and buttons but reset_confirm_message.
        alertDialogFragment.setPositiveListener { dialogInterface: DialogInterface?, i: Int ->
            val message2 = getString(StringRes.reset_confirm_message)
            val alertDialogFragment2 = AlertDialogFragment.newInstanceWithButtons(title, message2, okText, cancelText)

            alertDialogFragment2.setPositiveListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    val dao = FixedCostDao(requireActivity())
                    // Each clear sits in its own try, so a failure in the fixed-cost step still
                    // lets the database clear run; any exception is printed and only suppresses
                    // the done toast, with no other message shown.
                    var failed = false
                    try {
                        // Both calls share one try, so if clearFixedCosts throws, clearHolidays is
                        // skipped.
                        dao.clearFixedCosts()
                        dao.clearHolidays()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    }

                    val db = DatabaseHelper(requireActivity())
                    try {
                        db.clearAllData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    }

                    // The done toast is shown only when every clear succeeded.
                    if (!failed) {
                        // Uses activity, which is null if the fragment has already detached when
                        // the button is pressed.
                        AppUtils.helper.showToast(activity, getString(StringRes.reset_done))
                    }
                }
            })
            // Both dialogs are shown with an empty tag in childFragmentManager.
            alertDialogFragment2.show(childFragmentManager, "")
        }
        alertDialogFragment.show(childFragmentManager, "")
    }

    companion object
}
