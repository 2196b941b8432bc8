/*
 * Edits two calendar settings, the month start day and the holiday rule, plus a start-of-month
 * option stored in PreferenceStore under "OPTION_START_OF_MONTH". balanceRow and summaryRow open a
 * ListDialogFragment whose choice is saved through AppUtils.helper and shown in incomeLabel or
 * expenseLabel. totalRow and incomeRow pick option 1 or 2 directly. updateStartOption shows the
 * icon for the chosen option and persists it. updateDayOptionLabels hides expenseRow when the
 * start day is 1 or less, and otherwise fills the option labels with sample period ranges.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.dialog.ListDialogFragment
import app.dialogs.AppUtils
import app.ui.base.BaseFragment2
import app.ui.binding.SummaryBinding
import com.fenbevik.obvito.arch.extensions.formatPeriodRange
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.ui.main.MainActivity
import java.util.Calendar
import com.fenbevik.obvito.R.string as StringRes
import app.model.StartOfMonthOption
import preferences.PreferenceStore

/**
 * アプリの月初取り扱いを設定するフラグメントクラス
 */
class MonthStartFragment : BaseFragment2() {

    /**
     * Set in onCreateView; every other method reads it, so none of them may run before the view
     * exists.
     */
    private lateinit var binding: SummaryBinding

    //月末付近の開始日（この日を選ぶと「１日以外」の扱いになる）
    private val selectedDays = arrayListOf<Int>(27, 28, 29, 30, 31)

    companion object

    /**
     * UIクリックイベントを設定する
     */
    private fun setupClickListeners() {
        binding.balanceRow.setOnClickListener(::onMonthStartClick)
        binding.summaryRow.setOnClickListener(::onHolidayClick)

        binding.totalRow.setOnClickListener(::onOption1Click)
        binding.incomeRow.setOnClickListener(::onOption2Click)

    }

    /**
     * クリック時の処理
     */
    private fun onMonthStartClick(view: View) {
        showMonthStartPicker()
    }

    private fun onHolidayClick(view: View) {
        showHolidayPicker()
    }

    private fun onOption1Click(view: View) {
        updateStartOption(StartOfMonthOption.OPTION_1.value)
    }

    private fun onOption2Click(view: View) {
        updateStartOption(StartOfMonthOption.OPTION_2.value)
    }

    /**
     * ビューを初期化する
     */
    private fun initializeView() {
        setHasOptionsMenu(true)

        //ツールバー
        (activity as? MainActivity)?.let { activity ->
            activity.setNavigationVisible(false)
            activity.setSupportActionBar(binding.toolbar)

            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            binding.toolbar.navigationIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(activity.getAccentColor(), BlendModeCompat.SRC_IN)
        }

        context?.let { context ->
            //標準の設定項目を取得
            binding.incomeLabel.text = AppUtils.helper.getSettingDisplayName(context, "day_start_month")
            binding.expenseLabel.text = AppUtils.helper.getSettingDisplayName(context, "Holiday")

            //サンプル日付の表示
            val nowDate = AppUtils.helper.formatDateFromMillis(context, Calendar.getInstance().timeInMillis, getString(StringRes.sampleDateFormat))

            //サンプル
            binding.dateLabel.text = getString(StringRes.sampleDateLabel, nowDate)

            //設定値のチェック
            val selItem = PreferenceStore.get(context).getInt("OPTION_START_OF_MONTH", StartOfMonthOption.DEFAULT.value)
            // Restores the saved option, or DEFAULT if none is saved. updateDayOptionLabels runs
            // after this and, when the start day is 1 or less, writes OPTION_1 without changing
            // the icons.
            updateStartOption(selItem)
        }

        //テキストを更新
        updateDayOptionLabels()
    }

    /**
     * 設定情報を更新する
     */
    private fun updateStartOption(selOption: Int) {
        // Both icons are hidden first, so exactly one is visible after the branch; any value other
        // than OPTION_1 shows expenseIcon.
        binding.incomeIcon.visibility = View.GONE
        binding.expenseIcon.visibility = View.GONE

        //通常の表示切替
        if (selOption == StartOfMonthOption.OPTION_1.value) {
            //「１日の場合」
            binding.incomeIcon.visibility = View.VISIBLE
        } else {
            //「１日以外の場合」
            binding.expenseIcon.visibility = View.VISIBLE
        }

        // Each call also saves the option, including the restoring call made from initializeView.
        context?.let { context ->
            PreferenceStore.get(context).putInt("OPTION_START_OF_MONTH", selOption)
        }
    }

    /**
     * 月初設定変更ダイアログを表示する
     */
    private fun showMonthStartPicker() {
        val title = getString(StringRes.monthStartDialogTitle)
        val reqCode = 1
        showOptionDialog(title, reqCode, object: ListDialogFragment.OnItemSelectedListener {
            override fun onItemSelected(item: ListDialogFragment.Item) {
                val value = item.value

                AppUtils.helper.setSetting(activity, "day_start_month", value)
                binding.incomeLabel.text = AppUtils.helper.getSettingDisplayName(requireContext(), "day_start_month")

                // Any day outside selectedDays resets the option to DEFAULT: choosing 15 gives
                // DEFAULT, while 30 gives OPTION_2 and shows expenseIcon.
                var startOption = StartOfMonthOption.DEFAULT.value
                //27日以降の場合に「１日以外」に変更する
                if (selectedDays.contains(value)) {
                    startOption = StartOfMonthOption.OPTION_2.value
                }

                // The labels are refreshed before the option is saved. So when the new day parses
                // to 1 or less, the OPTION_1 written by updateDayOptionLabels is then replaced by
                // startOption.
                updateDayOptionLabels()
                updateStartOption(startOption)
            }
        })
    }

    /**
     * 休日設定変更ダイアログを表示する
     */
    private fun showHolidayPicker() {
        val title = getString(StringRes.holidayDialogTitle)
        val reqCode = 2
        showOptionDialog(title, reqCode, object: ListDialogFragment.OnItemSelectedListener {
            override fun onItemSelected(item: ListDialogFragment.Item) {
                val value = item.value

                AppUtils.helper.setSetting(activity, "Holiday", value)
                binding.expenseLabel.text = AppUtils.helper.getSettingDisplayName(requireContext(), "Holiday")

                // Recomputes the ranges after a holiday change; the stored start option is
                // rewritten only if the start day is 1 or less.
                updateDayOptionLabels()
            }
        })
    }

    /**
     * 表示時刻のオプション切替表示を更新する
     */
    private fun updateDayOptionLabels() {

        context?.let { context ->
            //月初設定の表示
            var expenseRange = ""

            // The day is read back from the display text, not from the stored setting.
            val txtInitialDay = AppUtils.helper.getSettingDisplayName(requireContext(), "day_start_month")
            // Everything except digits and dots is removed, so "25日" gives 25. Text with no
            // digits, or with a dot such as "1.5", gives null and takes the else branch.
            var startDay = txtInitialDay.replace("[^\\d.]".toRegex(), "").toIntOrNull()

            if (startDay != null && startDay <= 1) {
                //月初１日の場合、日毎の設定は表示しない。
                binding.expenseRow.visibility = View.GONE

                // This write does not touch incomeIcon or expenseIcon.
                PreferenceStore.get(context).putInt("OPTION_START_OF_MONTH", StartOfMonthOption.OPTION_1.value)
            } else {
                //月初２日以上の場合
                binding.expenseRow.visibility = View.VISIBLE

                // expenseRange is reused for both results: balanceLabel shows the OPTION_1 range
                // and totalLabel the OPTION_2 range.
                expenseRange = context.formatPeriodRange(StartOfMonthOption.OPTION_1.value, null, 0)
                binding.balanceLabel.text = expenseRange

                expenseRange = context.formatPeriodRange(StartOfMonthOption.OPTION_2.value, null, 0)
                binding.totalLabel.text = expenseRange
            }
        }
    }

    /**
     * 設定ダイアログを表示
     */
    private fun showOptionDialog(title :String, reqCode :Int, listener: ListDialogFragment.OnItemSelectedListener) {
        val dialog = ListDialogFragment.newInstance(title, reqCode)
        dialog.setSelectionListener(listener)
        // The title doubles as the fragment tag in childFragmentManager.
        dialog.show(childFragmentManager, title)
    }

    /**
     * ビューを作成する
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //View Binding
        binding = SummaryBinding.inflate(inflater)
        // The root was inflated with no parent, so it has no layout params from container.
        val view = binding.root

        return view
    }

    /**
     * オプションメニューが選択された時の処理
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            (activity as? MainActivity)?.refreshFragment()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * ビューを作成した後の処理
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeView()
        setupClickListeners()
    }
}
