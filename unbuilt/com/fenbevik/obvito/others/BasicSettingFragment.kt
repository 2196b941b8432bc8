/*
 * Shows a settings screen that loads stored settings into switches and labels, saves them back
 * when the user toggles or picks a value, and opens other screens through MainActivity.nextScreen
 * for settings that are edited elsewhere. On each onResume, setValues first fills the views from
 * storage, and initListener then attaches the handlers. Choice settings go through showListDialog,
 * whose callback saves the chosen id and reads its display name back into the matching label.
 * Deleting data clears two databases, but only after two confirmation dialogs.
 */
package com.fenbevik.obvito.others

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.InputPasswordFragment
import com.fenbevik.obvito.ListDialogFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.MessageDialogFragment
import com.fenbevik.obvito.PrefUtils
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.getColorIcon
import com.fenbevik.obvito.getColorPrimary
import com.fenbevik.obvito.setColor
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.db.DBAFixedCostSettings
import com.fenbevik.obvito.others.category.CategoryMainFragment

class BasicSettingFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true) // オーバーフローメニュー
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbarBasic))
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)  // 戻るボタン表示

        // The toolbar's back arrow is tinted with the icon color; SRC_IN keeps the arrow's shape
        // and replaces only its color.
        context?.let { context ->
            var colorIcon = getColorIcon(context)
            var toolbar = requireView().findViewById<Toolbar>(R.id.toolbarBasic)
            toolbar.navigationIcon?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Called from onResume after setValues. On a later resume, the handlers from the previous call
     * are still attached while setValues runs, so they can fire on its programmatic changes.
     * Setting a listener here replaces the earlier one.
     */
    private fun initListener() {
        // 入力画面キーボード配置
        val pref = PrefUtils.getInstance(requireContext()).getValue("IS_ORDER_CUSTOM_KEYBOARD", false)
        // The switch shows the inverse of the stored flag: checked means IS_ORDER_CUSTOM_KEYBOARD
        // is false, and the handler stores !isChecked to keep that mapping.
        requireView().findViewById<Switch>(R.id.switchKeyboardSetting).isChecked = !pref
        requireView().findViewById<Switch>(R.id.switchKeyboardSetting).setOnCheckedChangeListener { buttonView, isChecked ->
            PrefUtils.getInstance(requireContext()).putValue("IS_ORDER_CUSTOM_KEYBOARD", !isChecked)
        }

        // 固定費の登録・修正
        requireView().findViewById<LinearLayout>(R.id.layoutFixedCost).setOnClickListener { v ->
            (activity as? MainActivity)?.nextScreen(FixedCostListFragment(), true)
        }

        // カテゴリー登録
        requireView().findViewById<LinearLayout>(R.id.layoutCategory).setOnClickListener { v ->
            (activity as? MainActivity)?.nextScreen(CategoryMainFragment(), true)
        }

        // 月の初期残高設定
        requireView().findViewById<LinearLayout>(R.id.layoutInitialBalance).setOnClickListener { v ->
            var balance = Utils.loadSetting(activity, "initial_balance") ?: 0L
            (activity as? MainActivity)?.nextScreen(InitalBalanceFragment.newInstance(balance as Long), true)
        }

        // 繰り越しフラグ保存
        requireView().findViewById<Switch>(R.id.switchDispCarryover).setOnCheckedChangeListener { buttonView, isChecked ->
            val flg = if (isChecked) 1L else 0L
            Utils.saveSetting(activity, "disp_carryover", flg)
        }

        // 月の開始日設定
        requireView().findViewById<LinearLayout>(R.id.layoutDayOfMonth).setOnClickListener { v ->
            (activity as? MainActivity)?.nextScreen(DayOfMonthFragment(), true)
        }

        // 年の開始月設定
        requireView().findViewById<LinearLayout>(R.id.layoutMonthOfYear).setOnClickListener { v ->
            showListDialog(getString(R.string.others_title_start_month_of_year), 5, ListDialogFragment.SelectedListener {
                // it.id is the id of the chosen list entry; saving it and then reading back its
                // name keeps the label matched to what was stored.
                Utils.saveSetting(activity, "month_start_year", it.id)
                requireView().findViewById<TextView>(R.id.textStartMonthOfYear).text = Utils.loadSettingName(activity, "month_start_year")
            })
        }

        // カレンダーの開始曜日設定
        requireView().findViewById<LinearLayout>(R.id.layoutCalendarDay).setOnClickListener { v ->
            showListDialog(getString(R.string.others_title_start_carendar_day), 3, ListDialogFragment.SelectedListener {
                Utils.saveSetting(activity, "day_start_calendar", it.id)
                requireView().findViewById<TextView>(R.id.textStartCalendarDay).text = Utils.loadSettingName(activity, "day_start_calendar")
            })
        }
        // Graph Order
        requireView().findViewById<LinearLayout>(R.id.layoutOrderGraph).setOnClickListener { v ->
            showListDialog(getString(R.string.others_title_order_graph), 6, ListDialogFragment.SelectedListener {
                // Works like the two list settings above, with its own key, list and label.
                Utils.saveSetting(activity, "display_order_graph", it.id)
                requireView().findViewById<TextView>(R.id.textOrderGraph).text = Utils.loadSettingName(activity, "display_order_graph")
            })
        }

        // 使用言語設定
        requireView().findViewById<LinearLayout>(R.id.layoutLanguage).setOnClickListener { v ->
            (activity as? MainActivity)?.nextScreen(LanguageFragment.newInstance(), true)
        }

        // 通貨変更
        requireView().findViewById<LinearLayout>(R.id.layoutChangeCurrency).setOnClickListener { v ->
            var activity = (activity as? MainActivity)
            activity?.let {
                it.nextScreen(ChangeCurrencyFragment.newInstance(), true)
            }
        }

        // PassCodeLock
        requireView().findViewById<Switch>(R.id.switchPasscodeLock).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!this.isResumed) return@setOnCheckedChangeListener
            // Turning the lock on only opens the password screen in setting mode and saves nothing
            // here; turning it off clears the setting at once by storing passcode_setting 0 and
            // passcode -1.
            if (isChecked) {
                val fragment = InputPasswordFragment.newInstance(InputPasswordFragment.MODE_SETTING)
                (activity as MainActivity).nextScreen(fragment, true)
            } else {
                Utils.saveSetting(activity, "passcode_setting", 0)
                Utils.saveSetting(activity, "passcode", -1)
            }
        }

        // Reminder
        requireView().findViewById<Switch>(R.id.switchInputReminder)?.setOnTouchListener { v, event ->
            if(event.action == MotionEvent.ACTION_DOWN) {
                // Every touch event is consumed, so the Switch never toggles itself; its state
                // changes only through the code below or through setValues.
                return@setOnTouchListener true
            }
            // On release, a checked switch means a reminder is active: it is removed, the label is
            // reset, the switch is turned off and reminder_setting is saved as 0. An unchecked
            // switch opens ReminderFragment and stays off here; setValues checks it on return only
            // if a reminder time was stored.
            if(event.action == MotionEvent.ACTION_UP) {
                // trueのとき、OFFとする
                if (requireView().findViewById<Switch>(R.id.switchInputReminder).isChecked) {
                    Utils.removeReminder(activity)
                    requireView().findViewById<TextView>(R.id.textReminder).setText(R.string.others_reminder_not_set)
                    requireView().findViewById<Switch>(R.id.switchInputReminder).isChecked = false
                    Utils.saveSetting(activity, "reminder_setting", 0)
                    return@setOnTouchListener true
                } else {
                    (activity as? MainActivity)?.nextScreen(ReminderFragment(), true)
                }
            }
            // Other actions, such as moves and cancels, are consumed too, so they cannot change
            // the switch.
            return@setOnTouchListener true
        }

        // 入力モード設定
        requireView().findViewById<Switch>(R.id.switchInputMode).setOnCheckedChangeListener { buttonView, isChecked ->
            val flg = if (isChecked) 1L else 0L
            Utils.saveSetting(activity, "help_inputmode", flg)
        }

        // 登録データ削除
        requireView().findViewById<LinearLayout>(R.id.layoutDeleteData).setOnClickListener { v ->
            onDeleteDataClick()
        }
    }

    /**
     * Asks twice before deleting: the second dialog is created and shown only from the first
     * dialog's OK handler, and deletion runs only from the second dialog's OK handler.
     */
    private fun onDeleteDataClick() {
        var title = getString(R.string.deletedata_title)
        var message = getString(R.string.deletedata_message)
        var button_ok = getString(R.string.dialog_button_delete)
        var button_cancel = getString(R.string.dialog_button_cancel)

        // メッセージダイアログ
        val dialogFragment = MessageDialogFragment.getInstance(title, message, button_ok, button_cancel)
        dialogFragment.setOkClickListener { dialog, which ->
            // もう一度
            message = getString(R.string.deletedata_message_confirm)
            val dialogFragmentConfirm = MessageDialogFragment.getInstance(title, message, button_ok, button_cancel)
            dialogFragmentConfirm.setOkClickListener { dialog, which ->
                var db_set = DBAFixedCostSettings(activity)
                // Each database is opened, cleared and closed in its own try/finally. A failure in
                // the fixed-cost store is printed and its database still closed, and the daily
                // data is still cleared afterward.
                try {
                    db_set.loadDataBase()
                    db_set.deleteAll()
                    db_set.deleteAllHoliday()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    db_set.closeDataBase()
                }
                var db_data = DBADailyDatas(activity)
                try {
                    db_data.loadDataBase()
                    db_data.deleteAll()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    db_data.closeDataBase()
                }
                // The completion toast appears even when a deletion threw, because exceptions are
                // only printed.
                Utils.dispToastS(activity, getString(R.string.deletedata_complete))
            }
            dialogFragmentConfirm.show(fragmentManager!!, "")
        }
        dialogFragment.show(fragmentManager!!, "")
    }

    /**
     * entry_id selects which list the dialog shows; the title also serves as the fragment tag in
     * the child fragment manager.
     */
    fun showListDialog(title: String, entry_id: Int, listener: ListDialogFragment.SelectedListener) {
        var listDialog = ListDialogFragment.getInstance(title, entry_id)
        listDialog.setOnSelectedListener(listener)
        listDialog.show(childFragmentManager, title)
    }

    // データセット
    private fun setValues() {
        // 繰り越しフラグ
        var flg_carryover = Utils.loadSetting(activity, "disp_carryover")
        // Checked only when the loaded value is an Int equal to 1; null, any other number or a
        // value of another type leaves the switch off. The same rule applies to the two switches
        // below.
        requireView().findViewById<Switch>(R.id.switchDispCarryover).isChecked =
            if (flg_carryover is Int && flg_carryover.toInt() == 1) true else false
        // 入力モード
        var help_inputmode = Utils.loadSetting(activity, "help_inputmode")
        requireView().findViewById<Switch>(R.id.switchInputMode).isChecked =
            if (help_inputmode is Int && help_inputmode.toInt() == 1) true else false
        // PassCodeSetting
        var passcode_setting = Utils.loadSetting(activity, "passcode_setting")
        requireView().findViewById<Switch>(R.id.switchPasscodeLock).isChecked =
            if (passcode_setting is Int && passcode_setting.toInt() == 1) true else false

        // 月の初日
        var start_day = Utils.loadSettingName(activity, "day_start_month")
        requireView().findViewById<TextView>(R.id.textDayOfMonth).text = start_day
        // 年の初月
        var start_month = Utils.loadSettingName(activity, "month_start_year")
        requireView().findViewById<TextView>(R.id.textStartMonthOfYear).text = start_month

        // カレンダーの開始曜日
        var start_dayOfWeek = Utils.loadSettingName(getActivity(), "day_start_calendar")
        requireView().findViewById<TextView>(R.id.textStartCalendarDay).text = start_dayOfWeek

        // Graph Order
        var order_graph = Utils.loadSettingName(getActivity(), "display_order_graph")
        requireView().findViewById<TextView>(R.id.textOrderGraph).text = order_graph

        // Reminder
        if (Utils.loadSetting(activity, "reminder_setting")?.toString()?.toInt() == 1) {
            var reminder = Utils.loadSetting(activity, "reminder_hour")
            var reminder_time = reminder.toString().toInt()
            if(reminder_time != -1) {
                // reminder_hour is read as hour times 100 plus minute: 730 gives 7 and 30, shown
                // as 07:30, and 2145 shows as 21:45. A value of -1 means no time is set.
                var str_time = String.format("%02d:%02d", reminder_time/100, reminder_time%100)
                requireView().findViewById<TextView>(R.id.textReminder).text = str_time
                // Checking the switch is posted to the current thread's message queue instead of
                // done at once, so it runs after the current resume work has finished.
                var handler = Handler()
                handler.post(Runnable {
                    requireView().findViewById<Switch>(R.id.switchInputReminder)?.isChecked = true
                })
            } else {
                requireView().findViewById<Switch>(R.id.switchInputReminder)?.isChecked = false
                requireView().findViewById<TextView>(R.id.textReminder).text = getString(R.string.others_reminder_not_set)
            }
        } else {
            requireView().findViewById<Switch>(R.id.switchInputReminder)?.isChecked = false
            requireView().findViewById<TextView>(R.id.textReminder).text = getString(R.string.others_reminder_not_set)
        }
    }

    /**
     * Hides the bottom navigation while this screen is shown.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // BottomNavigationの非表示
        (activity as? MainActivity)?.showBottomNavigation(false)
    }

    /** オプションメニューアイテム選択イベント */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes back through backScreen, and the value from super is returned in every case,
        // including after handling home.
        when(item.itemId) {
            android.R.id.home -> {
                (activity as MainActivity).backScreen()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Values are loaded before the handlers are attached, and this runs on every resume, so
        // returning from a sub-screen reloads what that screen saved.
        setValues()
        initListener()

        context?.let { context ->
            var color_bk = getColorPrimary(context)
            context?.let {
                // Applies the primary color through setColor to the container, passing the tag
                // TAG_IMAGE.
                setColor(context, requireView().findViewById<LinearLayout>(R.id.llContainer), "TAG_IMAGE", color_bk)
            }
        }

        (activity as? MainActivity)?.showOrHideAdsLayout(View.GONE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot set to false, because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_basic_setting, container, false)
    }
}
