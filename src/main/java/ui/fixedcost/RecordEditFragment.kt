package ui.fixedcost

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.dialog.AlertDialogFragment
import app.dialog.ListDialogFragment
import app.dialogs.AppUtils
import app.dialogs.FixedCosts
import app.obvito.db.Category
import app.obvito.db.CategoryDao
import app.obvito.db.FixedCostDao
import app.obvito.db.RecurringEntry
import app.ui.base.BaseFragment2
import app.ui.binding.EntryFormBinding
import calculator.CalculatorFragment
import com.google.android.material.datepicker.MaterialDatePicker
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.createColorStateList
import com.fenbevik.obvito.arch.extensions.formatCurrency
import com.fenbevik.obvito.arch.extensions.getCurrencySymbol
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.setOnDelayedClickListener
import com.fenbevik.obvito.arch.extensions.setTextEnabledState
import com.fenbevik.obvito.arch.extensions.showDatePicker
import com.fenbevik.obvito.ui.main.MainActivity
import java.util.Date

/**
 * Edit screen for one recurring entry. Callers should create it through newInstance so the entry
 * and the expense/income type arrive in the arguments bundle. The form fields are copied back into
 * the same record object when saving.
 */
class RecordEditFragment : BaseFragment2() {
    companion object {
        /**
         * Maps a type number to a small category number. For example 7 falls in 6..11 and gives 2,
         * while 12 gives 1. Anything negative or above 12 falls through to 0.
         */
        fun getIncomeTypeCategory(type: Int): Int {
            return when (type) {
                0, 1, 2  -> 5
                3, 4, 5 -> 4
                12 -> 1
                in 6..11 -> 2
                else -> 0
            }
        }

        /**
         * Same kind of lookup for the expense side. Several inputs share a result; for example 5
         * and 8 both give 3, and 0, 1, 2, 3, 6 and 12 all give 1. Values outside 0..12 give 0.
         */
        fun getExpenseTypeCategory(type: Int): Int {
            return when (type) {
                0, 1, 2, 3, 6, 12 -> 1
                4, 7 -> 2
                5, 8 -> 3
                9 -> 4
                10 -> 5
                11 -> 6
                else -> 0
            }
        }

        /**
         * Packs the arguments that onCreate reads back under the same keys, "type" and "data". A
         * null record is stored as null, so onCreate keeps the default RecurringEntry.
         */
        fun newInstance(position: Int, record: RecurringEntry?): Fragment {
            val fragment = RecordEditFragment()
            val bundle = Bundle()
            bundle.putInt("type", position)
            bundle.putSerializable("data", record)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 0 selects the expense categories and 1 the income categories, as set by the segment header
     * callbacks.
     */
    private var type: Int = 0
    private lateinit var binding: EntryFormBinding

    private var record: RecurringEntry = RecurringEntry()

    private var startDate: Date = AppUtils.getStartOfToday().time
    private var endDate: Date = AppUtils.getStartOfToday().time
    /**
     * End date in millis as chosen on screen; 0 means the entry has no end date. The date pickers
     * are seeded from this value.
     */
    private var endMillis: Long = 0L

    /**
     * Holiday handling choice. It is written back to record.enabled on save and shown through
     * updateHolidayText (0, 1 or other).
     */
    private var holidayIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            (args.getSerializable("data") as? RecurringEntry)?.let {
                record = it
            }
            type = args.getInt("type")
            startDate = AppUtils.getDateFromMillis(record.startDate)
            // On this record, amount carries the end date in millis; saveRecord writes it back the
            // same way.
            endDate = AppUtils.getDateFromMillis(record.amount)
            holidayIndex = record.enabled
        } else {
            // New entries start with position 6 of the color spinner and today's date. The end
            // date is zeroed in place to mean "no end".
            record.dayOfMonth = 6
            record.startDate = startDate.time
            endDate.time = 0L
        }
        // Stores the type in the record because populateFields reads it back from dayOfWeek rather
        // than from the field.
        record.dayOfWeek = type
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = EntryFormBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        populateFields()
        setupListeners()
    }

    private fun clearFocus() {
        binding.amountInput.clearFocus()
        binding.noteInput.clearFocus()
    }

    private fun populateFields() {
        val colorValue = TypedValue()
        context?.theme?.resolveAttribute(R.attr.colorPrimary, colorValue, true)

        // Initialized Spinner color category
        binding.accountSpinner.adapter = ColorOptionAdapter(requireContext(), buildColorOptions())

        // Initialized Text View currency symbol
        binding.dateLabel.text = context?.getCurrencySymbol()

        // Both lists are loaded up front so the expense/income toggle can swap adapters without
        // reading the database again. An id that AppUtils cannot resolve becomes an empty
        // Category.
        expenseCategories = loadCategories(0).map {
            AppUtils.getCategory(requireContext(), it.id.toInt()) ?: Category()
        }

        incomeCategories = loadCategories(1).map {
            AppUtils.getCategory(requireContext(), it.id.toInt()) ?: Category()
        }

        type = record.dayOfWeek
        val categories = if (type == 0) expenseCategories else incomeCategories

        binding.segmentHeader.setColorItemExpSelected(type == 0)

        val adapter = CategoryAdapter(requireContext(), categories)
        // indexOfFirst returns -1 when the saved category id is not in the list.
        val selectedIndex = findSelectedIndex(categories)
        binding.categorySpinner.adapter = adapter
        binding.categorySpinner.setSelection(selectedIndex)

        binding.noteInput.setText(record.title)
        // The record's categoryId field holds the amount shown in the amount box, and saveRecord
        // writes the parsed amount back into it.
        binding.amountInput.setText(context?.formatCurrency(record.categoryId))
        binding.accountSpinner.setSelection(record.dayOfMonth)

        startDate = Date(record.startDate)
        binding.textStartDate.text = AppUtils.formatDateWithLanguage(context, startDate, getString(R.string.date_format_MMMM))

        // An end value of 0 is shown as the "repeat none" label instead of a date.
        if (record.amount == 0L) {
            binding.textEndDate.text = resources.getString(R.string.repeatNone)
        } else {
            endDate = Date(record.amount)
            binding.textEndDate.text = AppUtils.formatDateWithLanguage(context, endDate, getString(R.string.date_format_MMMM))
        }

        updateHolidayText(record.enabled)
        endMillis = record.amount
        // Runs after the holiday text is set. For a color position below 3 it overwrites that text
        // and resets holidayIndex to 0.
        updateHoliday(record.dayOfMonth)
    }

    private var expenseCategories: List<Category> = emptyList()
    private var incomeCategories: List<Category> = emptyList()

    private fun loadCategories(type: Int): List<Category> {
        // The DAO is queried with a Category whose index carries the requested type as a filter.
        // Any exception is swallowed, and both that case and a null result give an empty list.
        var categories: List<Category>? = ArrayList()

        val categoryDao = CategoryDao(requireActivity())
        categoryDao.apply {
            try {
                val category = Category()
                category.index = type
                categories = getCategories(category)
            } catch (_: Exception) {
            }
        }

        return categories ?: emptyList()
    }

    private fun setupListeners() {
        // The toggle callbacks replace the category adapter, so the spinner selection starts over
        // from the new list. The type they set is what saveRecord stores.
        binding.segmentHeader.onRightButtonClicked = { saveRecord() }
        binding.segmentHeader.onExpClicked = {
            clearFocus()
            type = 0
            binding.segmentHeader.setColorItemExpSelected(true)
            binding.categorySpinner.adapter = CategoryAdapter(requireContext(), expenseCategories)
        }
        binding.segmentHeader.onIncClicked = {
            clearFocus()
            type = 1
            binding.segmentHeader.setColorItemExpSelected(false)
            binding.categorySpinner.adapter = CategoryAdapter(requireContext(), incomeCategories)
        }
        binding.segmentHeader.onBackButtonClicked = {
            (activity as? MainActivity)?.refreshFragment()
        }
        binding.divider.setOnClickListener(::openCalculator)
        // Uses a 1000 ms delayed click to guard against repeated taps opening several pickers.
        binding.textStartDate.setOnDelayedClickListener(1000) {
            clearFocus()
            pickStartDate(startDate.time)
        }
        binding.textEndDate.setOnDelayedClickListener {
            clearFocus()
            val dialogFragment = ListDialogFragment.newInstance(getString(R.string.repeatDayList), 8)
            dialogFragment.setSelectionListener(object : ListDialogFragment.OnItemSelectedListener {
                override fun onItemSelected(item: ListDialogFragment.Item) {
                    // Item value 1 clears the end date; any other choice opens the end picker.
                    // That picker is seeded from the start date when no end date is set yet.
                    if (item.value == 1) {
                        endDate = Date(0)
                        binding.textEndDate.text = resources.getString(R.string.repeatNone)
                        endMillis = 0L
                    } else pickEndDate(if (endMillis == 0L) startDate.time else endDate.time)
                }
            })
            dialogFragment.show(childFragmentManager, "")
        }
        binding.textHoliday.setOnClickListener(::onTypeClicked)
        binding.accountSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The color spinner position decides whether the holiday option is usable; see
                // updateHoliday.
                updateHoliday(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // nothing to do
            }
        }
        binding.noteInput.setOnEditorActionListener(::onImeAction)
        binding.categorySpinner.setOnTouchListener(::onFieldTouch)
        binding.accountSpinner.setOnTouchListener(::onSpinnerTouch)
        // An id of -1 marks a record not yet stored, so the delete row is shown only for existing
        // records.
        if (record.id != -1L) {
            binding.rowNine.visibility = View.VISIBLE
            binding.noteLabel.setOnClickListener(::onDeleteClicked)
        }
        val colorList: ColorStateList  = createColorStateList(requireContext().getThemeColor(R.attr.colorAccent))
        binding.confirmButton.backgroundTintList = colorList
        binding.confirmButton.setOnClickListener(::onSaveClicked)
    }

    private fun onFieldTouch(v: View, event: MotionEvent): Boolean {
        // Returns false so the spinner still gets the touch and opens normally after the text
        // fields lose focus.
        if (event.action == MotionEvent.ACTION_DOWN) clearFocus()
        return false
    }
    private fun onSpinnerTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) clearFocus()
        return false
    }
    private fun onDeleteClicked(v: View) {
        showDeleteDialog()
    }
    private fun onSaveClicked(v: View) {
        saveRecord()
    }
    private fun openCalculator(v: View) {
        CalculatorFragment.Factory.create(binding.amountInput, null).show()
    }
    private fun onTypeClicked(v: View) {
        showOptionDialog(getString(R.string.customHoliday), object : ListDialogFragment.OnItemSelectedListener{
            override fun onItemSelected(item: ListDialogFragment.Item) {
                // Item values appear to count from 1, so value 1 becomes holidayIndex 0. The label
                // is shown as-is, without going through updateHolidayText.
                holidayIndex = item.value - 1
                binding.textHoliday.text = item.label
            }
        })
    }
    private fun onImeAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The Next action opens the calculator through the divider's click handler and returns
        // false. Every other action returns true and is consumed with no effect.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            binding.divider.performClick()
        } else return true
        return false
    }

    override fun reattachDatePickers() {
        super.reattachDatePickers()
        // Picker dialogs live in the activity's fragment manager under fixed tags, and the start
        // tag is looked up first. The found picker is dismissed and opened again from the current
        // dates, so the new picker's callback updates this fragment's fields.
        var picker = requireActivity().supportFragmentManager.findFragmentByTag("TAG_MATERIAL_DATE_PICKER_START")
        if (picker == null) {
            picker = requireActivity().supportFragmentManager.findFragmentByTag("TAG_MATERIAL_DATE_PICKER_END")
        }
        (picker as? MaterialDatePicker<*>)?.dismiss()

        when (picker?.tag) {
            "TAG_MATERIAL_DATE_PICKER_START" -> pickStartDate(startDate.time)
            "TAG_MATERIAL_DATE_PICKER_END" -> pickEndDate(if (endMillis == 0L) startDate.time else endDate.time)
        }
    }
    private fun showDeleteDialog() {
        val dialog = AlertDialogFragment.newInstanceWithButtons(
            "",
            getString(R.string.confirm_delete_record),
            getString(R.string.delete),
            getString(R.string.cancel)
        )

        // Calls FixedCostListFragment.saveItem with the record, then deletes the daily rows for
        // its id, then refreshes. Nothing happens except dismissal if the host is not a
        // MainActivity.
        dialog.setPositiveListener { _, _ ->
            val activity = activity as? MainActivity
            activity?.let {
                FixedCostListFragment.saveItem(it, record)
                FixedCosts.deleteDailyData(it, record.id)
                it.refreshFragment()
            }
            dialog.dismiss()
        }

        dialog.show(childFragmentManager, "")
    }
    private fun insertRecord(): Boolean {
        val record = record
        val db = FixedCostDao(requireActivity())
        try {
            // The new id is written into the record before insertEntries runs, so generated
            // entries carry it. Any exception is printed and reported as false.
            val id = db.addFixedCost(record).toInt()
            db.addHoliday(id, record.enabled)
            record.id = id.toLong()
            FixedCosts.insertEntries(requireContext(), record)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
        return true
    }
    private fun updateRecord(): Boolean {
        val record = record
        val db = FixedCostDao(requireActivity())
        try {
            db.updateFixedCost(record)
            db.saveHoliday(record)
            // Existing daily rows for this id are deleted before new ones are generated. Reversing
            // the order would remove the freshly inserted entries.
            FixedCosts.deleteDailyData(requireContext(), record.id)
            FixedCosts.insertEntries(requireContext(), record)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
        return true
    }
    private fun saveRecord() {
        val title = binding.noteInput.text.toString()
        if (title.isEmpty()) {
            binding.noteInput.error = getString(R.string.titleRequired)
            return
        }
        val amount = binding.amountInput.text.toString()
        // Commas and dots are stripped before parsing, so "1,250.00" is passed on as "125000". The
        // same stripped text is stored below.
        if (amount.isEmpty() || AppUtils.parseNumber(amount.replace(",", "").replace(".", "")) < 0) {
            binding.amountInput.error = getString(R.string.amountInvalid)
            return
        }
        binding.amountInput.error = null

        val category = binding.categorySpinner.selectedItem as? Category
        // 999 is stored when the spinner has no Category selected.
        val categoryId = category?.id?.toInt() ?: 999

        val recurringEntry = record
        recurringEntry.dayOfWeek = type
        recurringEntry.title = title
        recurringEntry.categoryId = AppUtils.parseNumber(amount.replace(",", "").replace(".", ""))
        recurringEntry.frequency = categoryId
        (binding.accountSpinner.selectedItem as? ColorOption)?.let {
            // The color choice is stored as its spinner position, matching what populateFields
            // feeds to setSelection.
            recurringEntry.dayOfMonth = binding.accountSpinner.selectedItemPosition
        }
        recurringEntry.startDate = startDate.time
        // This is 0 when the end date was cleared, because endDate is then Date(0).
        recurringEntry.amount = endDate.time
        // The record's endDate field is stamped with the start of today on every save. For a new
        // record, lastInsertedAt is set to the same value.
        recurringEntry.endDate = AppUtils.getStartOfToday().time.time
        recurringEntry.enabled = holidayIndex
        val isSuccess: Boolean
        if (recurringEntry.id == -1L) {
            recurringEntry.lastInsertedAt = recurringEntry.endDate
            isSuccess = insertRecord()
        } else {
            isSuccess = updateRecord()
        }
        if (isSuccess) {
            AppUtils.showToast(activity, getString(R.string.message36))
            (activity as MainActivity?)?.refreshFragment()
        } else {
            AppUtils.showToast(activity, getString(R.string.message61))
        }
    }

    private fun updateHoliday(newValue: Int) {
        // Positions 3 and above enable the holiday row. Lower positions disable it and reset both
        // the text and holidayIndex to 0; for example, position 1 gives index 0.
        if (newValue >= 3) {
            context?.let { it.setTextEnabledState(true, binding.textHoliday, binding.layoutHoliday) }
        } else {
            context?.let { it.setTextEnabledState(false, binding.textHoliday, binding.layoutHoliday) }
            updateHolidayText(0)
            holidayIndex = 0
        }
    }
    private fun updateHolidayText(selectedId: Int) {
        when (selectedId) {
            0 -> binding.textHoliday.text = resources.getString(R.string.runningOnHoliday)
            1 -> binding.textHoliday.text = resources.getString(R.string.postBackRunning)
            else -> binding.textHoliday.text = resources.getString(R.string.skipRunningOnHoliday)
        }
    }
    private fun showOptionDialog(title: String, listener: ListDialogFragment.OnItemSelectedListener) {
        // The title doubles as the dialog's fragment tag.
        val dialogFragment = ListDialogFragment.newInstance(title, 2)
        dialogFragment.setSelectionListener(listener)
        dialogFragment.show(childFragmentManager, title)
    }
    private fun pickStartDate(startTime: Long) {
        (activity as? MainActivity)?.let {
            it.showDatePicker(startTime, "TAG_MATERIAL_DATE_PICKER_START") { selected ->
                startDate = selected
                // A start after an existing end snaps to the end date. For example, a start of the
                // 20th with an end of the 10th becomes the 10th. With no end date (time 0) any
                // start is kept.
                if (endDate.before(startDate) && endDate.time != 0L) {
                    binding.textStartDate.text = AppUtils.formatDateWithLanguage(context, endDate, getString(R.string.date_format_MMMM))
                    startDate = endDate
                } else {
                    binding.textStartDate.text = AppUtils.formatDateWithLanguage(context, startDate, getString(R.string.date_format_MMMM))
                }
            }
        }
    }
    private fun pickEndDate(startTime: Long) {
        (activity as? MainActivity)?.let {
            it.showDatePicker(startTime, "TAG_MATERIAL_DATE_PICKER_END") { selected ->
                endDate = selected
                // An end before the start snaps to the start. endMillis is then updated, so later
                // pickers and the clear check see a set end date.
                if (endDate.before(startDate)) {
                    endDate = startDate
                    binding.textEndDate.text = AppUtils.formatDateWithLanguage(context, startDate, getString(R.string.date_format_MMMM))
                } else {
                    binding.textEndDate.text = AppUtils.formatDateWithLanguage(context, endDate, getString(R.string.date_format_MMMM))
                }
                endMillis = endDate.time
            }
        }
    }
    private fun findSelectedIndex(categories: List<Category>): Int {
        val selectedCategoryId = record.frequency
        // Matches on category id against record.frequency, which is where saveRecord stores the
        // chosen category.
        return categories.indexOfFirst { it.id == selectedCategoryId.toLong() }
    }

    private fun buildColorOptions(): Array<ColorOption> {
        val names = resources.getStringArray(R.array.colors_name)
        val values = resources.getIntArray(R.array.colors_value)

        // Names and values are paired by index, so colors_value must have at least as many entries
        // as colors_name or this throws.
        return Array(names.size) { ColorOption(values[it], names[it]) }
    }
    /**
     * id holds the integer from colors_value at the same index as name.
     */
    inner class ColorOption(val id: Int, val name: String)

    private inner class ColorOptionAdapter(context: Context, private val options: Array<ColorOption>) : ArrayAdapter<ColorOption>(context, R.layout.color_spinner_item, options) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new row is inflated on each call and convertView is not reused. The inner class
            // uses the fragment's layoutInflater.
            val view = layoutInflater.inflate(R.layout.color_spinner_item, null)
            val textView: TextView = view.findViewById<TextView>(R.id.txtLabel)!!

            textView.text = options[position].name

            return view
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getView(position, convertView, parent)
        }
    }
    private class CategoryAdapter(context: Context, private val items: List<Category>) :
        ArrayAdapter<Category>(context, R.layout.category_spinner_item, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.category_spinner_item, null)

            val label = view.findViewById<TextView>(R.id.txtLabel)!!
            val deleteIcon = view.findViewById<ImageView>(R.id.imgDeleteCategory)!!
            val imageView = view.findViewById<ImageView>(R.id.imgvIcon)!!
            val category = items[position]

            label.text = category.getLocalizedName(context)
            deleteIcon.visibility = View.GONE

            // Set icon
            imageView.setImageResource(category.type)

            // Tint the icon with the category color
            val colorString = category.color
            // Color.parseColor throws IllegalArgumentException for a non-empty string it cannot
            // parse. An empty or null color leaves the icon untinted.
            if (TextUtils.isEmpty(colorString)) {
                imageView.clearColorFilter()
            } else {
                imageView.setColorFilter(Color.parseColor(colorString))
            }

            return view
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getView(position, convertView, parent)
        }
    }

}
