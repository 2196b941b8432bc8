/*
 * Collects one money entry (amount, category, memo and date), saves it to the daily-data database,
 * and can also edit, copy or delete an existing entry. onActivityCreated reads the arguments,
 * fills a four-column category grid, wires every click handler and prefills the fields when a
 * record is passed in. The shown date is stored in the parent InputMainFragment's mCurrentDate:
 * setCurrentDateView writes it and saveData reads it. A save runs checkData and then saveData, and
 * afterwards either resets the form for the next entry or leaves the screen. onResume decides
 * whether the host activity's ads layout is shown, based on the mode and a stored purchase state.
 */
package com.fenbevik.obvito.input

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.fenbevik.obvito.AppPref
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.CalculatorKeyboardFragment
import com.fenbevik.obvito.DatePickerDialogFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.MessageDialogFragment
import com.fenbevik.obvito.PrefUtils
import com.fenbevik.obvito.R
import com.fenbevik.obvito.RemovedAdsState
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.calendar.CalendarInputActivity
import com.fenbevik.obvito.db.DBACategories
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.db.DataCategory
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.others.ScreenName
import com.fenbevik.obvito.setEnabledWithAlpha
import com.fenbevik.obvito.setPriceNumberDefault
import com.fenbevik.obvito.getNumberFormatCurrency
import com.fenbevik.obvito.getUnitCurrency

import java.util.Calendar
import java.util.Date

/**
 * Acts as the category grid's click listener and as the calculator keyboard's show listener, so
 * both can call back into this page.
 */
class InputPageFragment : BaseFragment(), SelectCategoryAdapter.RecyclerViewHolder.ItemClickListener, CalculatorKeyboardFragment.IOnKeyBoardShowListener {

    private var mAdmobView: AdView? = null

    /**
     * Entry type from ARG_TYPE. A value of 1 picks the input_caption_price_inc caption and any
     * other value the _exp caption; the same value is the category type loaded by getCategories
     * and the type stored on saved items.
     */
    var mType: Int = 0
    /**
     * 0 creates a new row, 1 updates mData in place, and 2 prefills from mData but still inserts a
     * new row. It is 0 when the argument is absent, because Bundle.getInt falls back to 0, and
     * clearData resets it to 0.
     */
    private var mMode: Int = 0
    /**
     * Record being edited, copied or deleted, from ARG_DATA; saveData replaces it with the saved
     * item and clearData sets it to null.
     */
    private var mData: DataDailyData? = null
    private var mDate: Date? = null

    /**
     * A record with categoryId 0 opens with the save button disabled, so picking any category
     * re-enables both that button and the parent's save icon. Focus is cleared on every tap so any
     * active editing of price or memo ends.
     */
    override fun onItemClick(view: View, position: Int) {
        if (mData?.categoryId == 0){
            val buttonDelete = requireView().findViewById<Button>(R.id.buttonSave)
            buttonDelete.setEnabledWithAlpha(true)

            //Enable mnuSave
            val mInputMainFragment = parentFragment as? InputMainFragment
            mInputMainFragment?.setEnableIconSave()
        }
        // clear focus
        requireView().findViewById<EditText>(R.id.editPrice).clearFocus()
        requireView().findViewById<EditText>(R.id.editMemo).clearFocus()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 引数取得
        var date: Date? = null
        arguments?.let {
            mType = it.getInt(ARG_TYPE)
            mMode = it.getInt(ARG_TYPE_MODE)
            // A passed record means an edit or copy flow, so the ads layout is hidden right away;
            // checkAd in onResume makes the final decision.
            if (it.getSerializable(ARG_DATA) != null) {
                mData = (it.getSerializable(ARG_DATA) as DataDailyData)
                ((activity) as? MainActivity)?.showOrHideAdsLayout(View.GONE)
            }
            date = it.getSerializable(ARG_DATE) as Date?
        }

        // カテゴリを取得
        val list = getCategories()
        // Type-1 categories plus the current type's list are combined only for the one-time check
        // in upgradeDB; the grid itself uses list.
        val categories = getCategories(1)
        categories.addAll(list)
        upgradeDB(categories)
        // Extra tile with id 999, the others_category_edit label and the empty navigation icon. It
        // is appended after upgradeDB got its list, so the check never sees it.
        val _item = DataCategory()
        _item.id = (999).toLong()
        _item.name = getString(R.string.others_category_edit)
        _item.categoryId = (R.drawable.navigation_empty_icon)

        list.add(_item)

        // SelectCategoryAdapter(RecyclerView.Adapter)のインスタンスを生成
        val adapter = SelectCategoryAdapter(activity as Context, this, list)
        requireView().findViewById<RecyclerView>(R.id.recyclerCategory).adapter = adapter

        /**
         * RecyclerViewの設定
         */
        val category = list[0]
        requireView().findViewById<RecyclerView>(R.id.recyclerCategory).layoutManager = GridLayoutManager(activity, 4)
        adapter.setSelectedData(category)

        // Tapping the area above the price field opens the calculator keyboard bound to editPrice,
        // with this fragment as listener so onKeyBoardShow can move the grid.
        requireView().findViewById<View>(R.id.viewAboveEdtPrice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CalculatorKeyboardFragment.newInstance(requireView().findViewById(R.id.editPrice), this@InputPageFragment).showKeyBoardLayoutFirstTime()
            }
        })

        requireView().findViewById<EditText>(R.id.editPrice).setText(setPriceNumberDefault(requireContext()))
        requireView().findViewById<TextView>(R.id.textCurrentDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val inputMainFragment = parentFragment as? InputMainFragment
                // The picker starts on the parent's current date, or on now when there is no
                // InputMainFragment parent.
                val currentDate = inputMainFragment?.mCurrentDate?.time ?: Utils.getNow().time.time
                DatePickerDialogFragment.newInstance(currentDate).apply {
                    setListener(object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                            // setCurrentDateView also writes the picked date to the parent, so it
                            // ends up stored even if the next line were skipped.
                            val mDate = Utils.toDate(year, month, day)
                            val mInputMainFragment = this@InputPageFragment.parentFragment as? InputMainFragment
                            mInputMainFragment?.mCurrentDate = mDate
                            this@InputPageFragment.setCurrentDateView(mDate)
                        }
                    })
                }.show(activity!!.supportFragmentManager, "datepicker")
            }
        })

        requireView().findViewById<ImageView>(R.id.imagePrevDay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val c = Calendar.getInstance()
                val mInputMainFragment = parentFragment as? InputMainFragment
                // Moves the parent's date back one day, and setCurrentDateView stores the result,
                // so repeated taps keep stepping. Calendar.add rolls months over, for example 1
                // March becomes the last day of February.
                c.time = mInputMainFragment?.mCurrentDate
                c.add(Calendar.DAY_OF_MONTH, -1)
                setCurrentDateView(c.time)
            }
        })

        requireView().findViewById<ImageView>(R.id.imageNextDay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val c = Calendar.getInstance()
                val mInputMainFragment = parentFragment as? InputMainFragment
                // Same as the previous-day button but forward one day; 31 December becomes 1
                // January of the next year.
                c.time = mInputMainFragment?.mCurrentDate
                c.add(Calendar.DAY_OF_MONTH, 1)
                setCurrentDateView(c.time)
            }
        })

        requireView().findViewById<Button>(R.id.buttonSave).setOnClickListener { saveInputData() }
        requireView().findViewById<TextView>(R.id.txtDelete).setOnClickListener { deleteDataInput() }
        // For categoryId-0 records this button is relabelled as delete in onActivityCreated, so it
        // deletes instead of copying.
        requireView().findViewById<TextView>(R.id.txtCopy).setOnClickListener {
            if (mData?.categoryId == 0) {
                deleteDataInput()
            } else {
                // Copy hides the copy/delete bar, then opens CalendarInputActivity with the record
                // and the InputData screen name as extras.
                requireView().findViewById<RelativeLayout>(R.id.llContentCopyDelete).visibility = View.GONE
                val bundle = Bundle()
                val intent = Intent(activity as MainActivity, CalendarInputActivity::class.java)
                bundle.putString("EXTRA_TO_SCREEN_NAME", ScreenName.InputData.name)
                bundle.putSerializable("data", mData)
                intent.putExtras(bundle)
                (activity as MainActivity).startActivity(intent)

                // After 100 ms the host MainActivity goes back a screen, so this input page is
                // gone when the calendar screen returns.
                Handler().postDelayed({
                    (activity as MainActivity).backScreen()
                }, 100)
            }
        }

        val textCaption = if (mType == 1){
            getString(R.string.input_caption_price_inc)
        } else{
            getString(R.string.input_caption_price_exp)
        }

        // Hides the soft keyboard whenever the memo field loses focus, for example after
        // onItemClick or saveInputData clear it.
        requireView().findViewById<EditText>(R.id.editMemo).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        })

        requireView().findViewById<TextView>(R.id.captionPrice).text = textCaption
        setTextButtonSave(textCaption)

        // Prefills date, memo, formatted amount and category from the record in edit mode, or in
        // mode 2 when a record was passed.
        if (mMode == 1 || (mMode == 2 && mData != null)) {
            setCurrentDateView(Date(mData!!.inputDate))
            requireView().findViewById<EditText>(R.id.editMemo).setText(mData!!.memo)
            requireView().findViewById<EditText>(R.id.editPrice).setText(context?.getNumberFormatCurrency(mData!!.amount))
            try {
                val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerCategory).adapter as SelectCategoryAdapter
                // A record whose category is null selects an empty DataCategory instead.
                adapter.setSelectedData(mData?.category ?: DataCategory())
            } catch (e: IllegalStateException) {
                // retry once the RecyclerView is ready
                mHandler.post(object : Runnable {
                    override fun run() {
                        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerCategory).adapter as SelectCategoryAdapter
                        adapter.setSelectedData(mData?.category ?: DataCategory())
                    }
                })
            }

            // A categoryId of 0 gets a delete-only bar: txtCopy is relabelled as delete, txtDelete
            // is hidden, and saving waits until onItemClick sees a category chosen.
            if (mData!!.categoryId == 0){
                requireView().findViewById<RelativeLayout>(R.id.llContentCopyDelete).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtCopy).setText(R.string.action_delete)
                requireView().findViewById<TextView>(R.id.txtDelete).visibility = View.GONE

                setTextButtonSave(textCaption)
                requireView().findViewById<Button>(R.id.buttonSave).setEnabledWithAlpha(false)
            }else {
                requireView().findViewById<RelativeLayout>(R.id.llContentCopyDelete).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtCopy).setText(R.string.copy)
                requireView().findViewById<TextView>(R.id.txtDelete).setText(R.string.action_delete)
            }
            (activity as? MainActivity)?.showBottomNavigation(false)
        } else if (date != null) {
            (parentFragment as? InputMainFragment)?.let {
                // A date from ARG_DATE becomes the parent's current date before it is displayed.
                it.mCurrentDate = date
            }
            setDateToTextView()
        } else {
            setDateToTextView()
        }

        // In mode 2 the copy/delete bar that the prefill step just showed is hidden again, so a
        // copy only offers saving.
        if (mMode == 2 && mData != null) {
            requireView().findViewById<RelativeLayout>(R.id.llContentCopyDelete).visibility = View.GONE
        }
    }

    /**
     * One-time step guarded by a preference flag. It collects the ids 1..17 whose stored name
     * differs from the entry at that id's index in category_default_name_jp, and saves them as a
     * JSON array under KEY_CATEGORY_EDITED. For example, an edited id 3 gives ["3"]. The flag is
     * set even when no id differs, so the check never runs twice.
     */
    private fun upgradeDB(oldData: ArrayList<DataCategory>){
        context?.let {
            val prefUtils = PrefUtils.getInstance(it)
            val key = "KEY_ADDED_FUNC_CHANGE_CATEGORY_BY_LANGUAGE"
            if (!prefUtils.getValue(key, false)){
                val dfNameJP = it.resources.getStringArray(R.array.category_default_name_jp)
                val ids = ArrayList<String>()
                oldData.forEach{itemOld ->
                    if (itemOld.id in 1L..17L && itemOld.getName(null) != dfNameJP[itemOld.id.toInt()]){
                        ids.add("${itemOld.id}")
                    }
                }
                if (ids.isNotEmpty()){
                    PrefUtils.getInstance(it).putValue(
                        "KEY_CATEGORY_EDITED",
                        Gson().toJson(ids)
                    )
                }
                prefUtils.putValue(key, true)
            }
        }


    }

    /**
     * Shows the parent's current date, or now when it has none; setCurrentDateView then stores
     * that value in the parent.
     */
    private fun setDateToTextView() {
        val inputMainFragment = parentFragment as? InputMainFragment
        val currentDate = inputMainFragment?.mCurrentDate ?: Utils.getNow().time
        setCurrentDateView(currentDate)
    }

    /**
     * delete data input
     */
    internal fun deleteDataInput() {
        val message = getString(R.string.dialog_delete_message)
        val dialog = MessageDialogFragment.getInstance(
            "", message, getString(R.string.dialog_button_delete),
            getString(R.string.dialog_button_cancel)
        )
        dialog.okClickListener = DialogInterface.OnClickListener { dialog1, which ->
            val dbADailyDatas = DBADailyDatas(activity as Context?)
            try {
                dbADailyDatas.loadDataBase()
                dbADailyDatas.delete(mData)
                (activity as MainActivity).backScreen()
                Utils.dispToastS(
                    activity as Context?,
                    getString(R.string.dialog_delete_success)
                )
            } catch (e: Exception) {

                e.printStackTrace()
            } finally {
                dbADailyDatas.closeDataBase()
            }
        }
        val fm = fragmentManager
        if (fm != null) {
            dialog.show(fm, "")
        }
    }

    /**
     * Label uses the create format in modes 0 and 2, since both insert, and the edit format
     * otherwise, with the income or expense caption inserted.
     */
    private fun setTextButtonSave(typeName: String) {
        if (mMode == 0 || mMode == 2) {
            requireView().findViewById<Button>(R.id.buttonSave).text = String.format(getString(R.string.input_button_create_format), typeName)
        } else {
            requireView().findViewById<Button>(R.id.buttonSave).text = String.format(getString(R.string.input_button_edit_format), typeName)
        }
    }

    /**
     * Inflates with no parent, so the root layout's own layout params are not applied.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_input_page, null)

        return view
    }

    override fun onResume() {
        // The currency unit is refreshed on every resume so that a changed currency setting
        // appears when returning to this page.
        requireView().findViewById<TextView>(R.id.tvCurrencyUnit).text = requireContext().getUnitCurrency()
        super.onResume()
        mAdmobView?.resume()
        if (activity is MainActivity){
            checkAd(isFromCalendarInputActivity = false)
        }
        else if (activity is CalendarInputActivity){
            checkAd(isFromCalendarInputActivity = true)
        }
    }

    /**
     * Modes 1 and 2 always hide ads. In other modes ads are hidden only when the stored
     * KEY_REMOVED_ADS_STATE equals CHECKED_PURCHASED, with NOT_CHECK as the default. The host type
     * decides which activity's layout is toggled.
     */
    private fun checkAd(isFromCalendarInputActivity: Boolean){
        val isRemoved = when (mMode == 1 || mMode == 2) {
            true -> {
                true
            }
            false -> {
                PrefUtils(requireContext()).getValue(
                    "KEY_REMOVED_ADS_STATE",
                    RemovedAdsState.NOT_CHECK.value
                ) == RemovedAdsState.CHECKED_PURCHASED.value
            }
        }

        if (isRemoved){
            if (isFromCalendarInputActivity){
                (activity as? CalendarInputActivity)?.showOrHideAdsLayout(View.GONE)
            }
            else{
                (activity as? MainActivity)?.showOrHideAdsLayout(View.GONE)
            }
        }
        else{
            if (isFromCalendarInputActivity){
                (activity as? CalendarInputActivity)?.showOrHideAdsLayout(View.VISIBLE)
            }
            else{
                (activity as? MainActivity)?.showOrHideAdsLayout(View.VISIBLE)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mAdmobView?.pause()
    }

    /**
     * Searches categories using a template item that has only the type set. Any exception gives an
     * empty list, and the finally block closes the database even after the early return.
     */
    private fun getCategories(type: Int = mType): ArrayList<DataCategory>{
        val data = ArrayList<DataCategory>()

        val dbACategories = DBACategories(activity as Context?)

        try {
            dbACategories.readDataBase()
            val item = DataCategory()
            item.type = type
            return dbACategories.search(item)
        } catch (e: Exception) {
            // fall back to an empty list
        } finally {
            dbACategories.closeDataBase()
        }

        return data
    }

    /**
     * Validates first, then writes to the database. Only a successful write shows the success
     * toast, bumps the review counter and moves on: reset in mode 0, back navigation in mode 1,
     * and finish when hosted by CalendarInputActivity.
     */
    fun saveInputData() {
        // clear focus
        requireView().findViewById<EditText>(R.id.editPrice).clearFocus()
        requireView().findViewById<EditText>(R.id.editMemo).clearFocus()

        // check data
        val errorMessage = checkData()
        if (!errorMessage.isEmpty()) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
            return
        }
        // A failed write is printed and stops here, so the form keeps its values and no counter or
        // navigation runs.
        try {
            saveData()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        Toast.makeText(context, R.string.input_save_success, Toast.LENGTH_LONG).show()
        // Create mode resets the form for the next entry, and a help_inputmode setting of 1
        // reopens the calculator keyboard at once.
        if (mMode == 0) {
            clearData()

            // help mode
            val helpInputmode = Utils.loadSetting(context, "help_inputmode")
            if (helpInputmode == 1) {
                requireView().findViewById<View>(R.id.viewAboveEdtPrice).performClick()
            }
        }

        // Count input data for review
        val pref = AppPref(activity as Context?)
        // Counts every successful save under review_count in AppPref.
        val reviewCnt = pref.read("review_count", 0)
        pref.write("review_count", reviewCnt + 1)

        // return to top screen if mode is edit
        if (mMode == 1) {
            (activity as MainActivity?)!!.backScreen()
        }
        // When hosted by CalendarInputActivity the whole activity closes after a save, whatever
        // the mode.
        if ((activity is CalendarInputActivity)){
            (activity as CalendarInputActivity).finish()
        }
    }

    /**
     * Returns an empty string when the entry is valid. The literal texts "", "0" and "0.00" give
     * the price error. Any other text has its dots removed and is rejected if its value is ≤ 0:
     * "0.0" becomes "00", which is 0, and "-5" is -5, so both give the minus error.
     */
    private fun checkData(): String {
        // note: check price data
        var errorMessage: String
        val editPrice = requireView().findViewById<EditText>(R.id.editPrice)
        val value = editPrice.getText().toString()
        if (value.isEmpty() || "0" == value || "0.00" == value) {
            errorMessage = getString(R.string.input_error_price)
            editPrice.error = errorMessage
        } else if (Utils.toNumber(value.replace(".", "")) <= 0) {
            errorMessage = getString(R.string.input_error_price_minus)
            editPrice.error = errorMessage
        } else {
            editPrice.error = null
            errorMessage = ""
        }

        // note: check category
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerCategory).adapter as SelectCategoryAdapter
        // A missing category, or one with categoryId -1, replaces any price message, so only one
        // toast shows at a time.
        if (adapter.mChoiceData == null || adapter.mChoiceData!!.categoryId == -1) {
            errorMessage = getString(R.string.input_error_category)
            return errorMessage
        }

        return errorMessage
    }

    private fun saveData() {
        val dbADailyDatas = DBADailyDatas(activity as Context?)
        try {
            dbADailyDatas.loadDataBase()
            // Only edit mode updates mData in place; modes 0 and 2 build a fresh row.
            val item = if (mMode != 1) {
                DataDailyData()
            } else {
                mData!!
            }
            // note: date
            val inputMainFragment = parentFragment as? InputMainFragment
            val time = inputMainFragment?.mCurrentDate?.time ?: Utils.getNow().time.time
            item.inputDate = time

            // note: price
            val editPrice = requireView().findViewById<EditText>(R.id.editPrice)
            // Commas and dots are stripped before parsing, so "1,234" is stored as 1234 and
            // "12.50" as 1250.
            val price = editPrice.text.toString().replace(",", "").replace(".", "")
            item.amount = Utils.toNumber(price)

            // note: category
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerCategory).adapter as SelectCategoryAdapter
            // Stores the chosen item's id, not its categoryId field, which for the extra tile
            // holds a drawable.
            item.categoryId = adapter.mChoiceData!!.id.toInt()

            // note: memo
            item.memo = requireView().findViewById<EditText>(R.id.editMemo).text.toString()

            // note: type
            item.type = mType

            // note: create or edit?
            if (mMode == 0 || mMode == 2) {
                // A new row gets identical created and updated times, and the id returned by
                // insert is set on the item.
                item.createdAt = (Utils.getNow().time.time)
                item.updatedAt = (item.getCreatedAt())
                val id = dbADailyDatas.insert(item)
                item.setId(id)
            } else {
                // update
                item.fixedCostSettingId = (0)
                item.updatedAt = (Utils.getNow().time.time)
                // note: update
                dbADailyDatas.update(item)
            }

            // Later delete or copy actions act on the saved row.
            mData = item
        } catch (e: Exception) {
            // Rethrows so saveInputData stops before its success steps; finally still closes the
            // database.
            throw e
        } finally {
            dbADailyDatas.closeDataBase()
        }
    }

    /**
     * Rebuilds the adapter rather than only changing the selection, appends the 999 tile again and
     * selects the first item. It then drops to mode 0 with no record, so the next save inserts.
     */
    private fun clearData() {
        requireView().findViewById<EditText>(R.id.editMemo).text.clear()
        requireView().findViewById<EditText>(R.id.editPrice).setText(setPriceNumberDefault(requireContext()))

        // カテゴリを取得
        val categories = getCategories(mType)
        val _item = DataCategory()
        _item.id = (999).toLong()
        _item.name = getString(R.string.others_category_edit)
        _item.categoryId = (R.drawable.navigation_empty_icon)

        categories.add(_item)
        val adapter = SelectCategoryAdapter(activity as Context, this, categories)
        requireView().findViewById<RecyclerView>(R.id.recyclerCategory).adapter = adapter
        val category = categories[0]
        adapter.setSelectedData(category)

        mData = null
        mMode = 0
    }

    /**
     * The label shows the value read back from the parent, so both always agree when an
     * InputMainFragment parent exists.
     */
    internal fun setCurrentDateView(date: Date) {
        // keep the parent's current date in sync before showing it
        (parentFragment as? InputMainFragment)?.let {
            it.mCurrentDate = date
        }
        requireView().findViewById<TextView>(R.id.textCurrentDate).text = Utils.toDateStr(context, (parentFragment as? InputMainFragment)?.mCurrentDate, getString(R.string.date_time_format_full))
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_TYPE_MODE = "typemode"
        val ARG_DATA = "data"
        private const val ARG_DATE = "date"

        /**
         * No mode argument means mode 0, a new entry dated from the parent.
         */
        fun newInstance(type: Int): InputPageFragment {
            val fragment = InputPageFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            fragment.arguments = args
            return fragment
        }

        /**
         * Mode without a record; modes 1 and 2 still hide ads in checkAd.
         */
        fun newInstance(type: Int, typeMode: Int): InputPageFragment {
            val fragment = InputPageFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putInt(ARG_TYPE_MODE, typeMode)
            fragment.arguments = args
            return fragment
        }

        /**
         * Fresh entry whose date replaces the parent's current date in onActivityCreated.
         */
        fun newInstance(type: Int, date: Date): InputPageFragment {
            val fragment = InputPageFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putSerializable(ARG_DATE, date)
            fragment.arguments = args
            return fragment
        }

        /**
         * Passes an existing record. Mode 1 edits it, and mode 2 prefills a copy that is inserted
         * as a new row.
         */
        fun newInstance(type: Int, data: DataDailyData, typeMode: Int): InputPageFragment {
            val fragment = InputPageFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putInt(ARG_TYPE_MODE, typeMode)
            args.putSerializable(ARG_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; used to retry category
     * selection after the current pass.
     */
    private val mHandler: Handler = Handler()

    /**
     * While the keyboard shows, the grid's bottom margin becomes the save bar's screen y minus the
     * given margin, otherwise 0. For example, a bar at y 1500 with margin 600 gives 900.
     */
    override fun onKeyBoardShow(margin: Int) {
        requireView().findViewById<RecyclerView>(R.id.recyclerCategory)?.let {
            val location = IntArray(2)
            requireView().findViewById<LinearLayout>(R.id.layoutButtonSave)?.getLocationOnScreen(location)
            setMargins(it, if (margin > 0) location.last() - margin else 0)
        }
    }

    /**
     * Resets the left, top and right margins to 0. When the params are not MarginLayoutParams
     * nothing changes, but a layout pass is still requested.
     */
    private fun setMargins(view: View, bottom: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        params?.setMargins(0, 0, 0, bottom)
        view.requestLayout()
    }

}
