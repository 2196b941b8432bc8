package com.fenbevik.obvito.ui.input

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment2
import calculator.CalculatorFragment
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.Gson
import com.fenbevik.obvito.R
import com.fenbevik.obvito.arch.extensions.*
import com.fenbevik.obvito.ui.main.MainActivity
import app.obvito.db.Category
import app.obvito.db.CategoryDao
import app.obvito.db.DatabaseHelper
import app.obvito.db.Transaction
import databinding.InputFragmentBinding
import app.dialog.AlertDialogFragment
import preferences.AppPreferences
import preferences.PreferenceStore
import app.dialogs.AppUtils
import java.util.Calendar
import java.util.Date

class InputFragment2 : BaseFragment2(), CategoryAdapter.ViewHolder.OnItemClickListener,
    CalculatorFragment.KeyboardListener {
    fun getInputType(): Int {
        return inputType
    }

    private lateinit var binding: InputFragmentBinding

    private var adapter: CategoryAdapter? = null
    private var inputType = 0
    private var entry: Transaction? = null
    private var mode = 0
    private var presenter: CalculatorFragment? = null
    private var firstShow = true

    /** Updates the ads and the bottom bar when the keypad is shown or hidden. */
    private val keyboardVisibilityCallback: (Boolean) -> Unit = { isVisible ->
        updateMenuVisibility(activity is CalendarInputActivity, isVisible)
        val activity = activity
        if (activity is MainActivity) {
            // The bottom bar is changed only when the navigation is not visible. It is INVISIBLE
            // while the keypad shows, keeping its space, and GONE once it hides.
            val mainActivity = mainActivityOf()
            if (mainActivity == null || mainActivity.getNavigationVisibility() != View.VISIBLE) {
                val visibility = if (isVisible) View.INVISIBLE else View.GONE
                mainActivityOf()?.setNavigationVisibility(visibility)
            }
        } else if (activity is CalendarInputActivity) {
            (getActivity() as CalendarInputActivity).setAdBottomMargin(isVisible)
        }
    }

    /**
     * Restores the ads and the navigation state when the input fragment is the top fragment.
     */
    override fun onClosed() {
        if (activity != null) {
            val activity = activity
            val lastFragment = activity?.supportFragmentManager?.fragments?.lastOrNull()
            // Only acts when the top fragment is an InputFragment. Passing true lets the ads come
            // back in modes other than 1 and 2.
            if (lastFragment !is InputFragment) {
                return
            }
            updateMenuVisibility(activity is CalendarInputActivity, true)
            mainActivityOf()?.setNavigationVisible(mainActivityOf()?.getNavigationVisibility() == View.VISIBLE)
            (activity as? CalendarInputActivity)?.setAdBottomMargin(false)
        }
    }

    /**
     * Called when an item is clicked within the RecyclerView.
     * This method is invoked when a user selects a category from the list.
     */
    override fun onItemClick(view: View, position: Int) {
        // Only a fixed-cost entry starts with saving disabled, so only that case needs it enabled
        // again on the first category tap.
        entry?.let {
            if (it.categoryId == 0) {
                binding.buttonSave.setEnabledWithAlpha(true)
                parentFragmentOf()?.enableRightButton()
            }
        }
        binding.editAmount.clearFocus()
        binding.editMemo.clearFocus()
    }

    /**
     * The margin is cleared first so the anchor is measured without it. The 200 ms delay lets that
     * layout pass run before the position is read.
     */
    override fun onKeyboardHeightChanged(height: Int) {
        binding.layoutNestedScroll.setBottomMargin(0)
        val location = IntArray(2)
        binding.viewBottomAnchor.postDelayed({
            adjustScrollForKeyboard(location, height)
        }, 200L)
    }

    /**
     * Inflates the XML layout for the fragment and initializes its view.
     * This method is called when the fragment is ready to create its user interface.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InputFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Called when the fragment is visible to the user and interacting with it.
     * This method is called after onCreateView and before onPause.
     */
    override fun onResume() {
        binding.textCurrency.text = requireContext().getCurrencySymbol()
        super.onResume()
        // While the keypad is open, ad visibility is left to keyboardVisibilityCallback. The
        // currency text is still refreshed every time.
        if (presenter != null) {
            return
        }
        if (activity is MainActivity) {
            updateMenuVisibility(forCalendar = false)
        } else if (activity is CalendarInputActivity) {
            updateMenuVisibility(forCalendar = true)
        }
    }

    /**
     * Called immediately after onCreateView. This method is used to set up additional configurations.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateFoldLayout()
        val dateFromArgs = if (arguments != null) {
            retrieveInputTypeAndArguments()
        } else {
            null
        }
        // la2 gets the index-1 categories followed by the current type's list, and is used only
        // for the name migration. When inputType is 1, both halves hold the same rows, so an id
        // can be recorded twice.
        val la1 = loadCategories(inputType)
        val la2 = loadCategories(1)
        la2.addAll(la1)
        migrateCategoryNames(la2)
        // The id-999 extra category is added to la1 after la2 was filled, so the migration never
        // sees it. It also keeps la1 non-empty, so la1[0] below cannot fail even if loadCategories
        // returned nothing.
        val anotherCategory = Category()
        anotherCategory.id = 999
        anotherCategory.name = getString(R.string.category_extra)
        la1.add(anotherCategory)
        adapter = CategoryAdapter(activity as Context, this, la1)
        binding.recyclerCategory.adapter = adapter
        binding.recyclerCategory.layoutManager = GridLayoutManager(activity, 4)
        adapter?.selectCategory(la1[0])          // Set default selected category
        binding.viewAmountInput.setOnClickListener { v -> openKeypad(v) }
        binding.editAmount.setText(requireContext().getZeroAmountText())
        binding.textCurrentDate.setOnDelayedClickListener(1000L) {
            showDatePicker(parentFragmentOf()?.currentDate?.time)
        }
        binding.buttonPreviousDay.setOnClickListener { v -> onPreviousDayClick(v) }
        binding.buttonNextDay.setOnClickListener { v -> onNextDayClick(v) }
        binding.buttonSave.setOnClickListener { v -> onSaveClick(v) }
        binding.buttonDelete.setOnClickListener { v -> onDeleteButtonClick(v) }
        binding.buttonEdit.setOnClickListener { v -> onEditOrDeleteClick(v) }
        val htmlString = if (inputType == 1) {
            getString(R.string.label_income)
        } else {
            getString(R.string.label_expense)
        }
        binding.textInputType.text = htmlString
        updateHintText(htmlString)
        // Mode 1 requires a Transaction in the arguments, because entry is dereferenced with !!
        // here and below.
        if (mode == 1 || (mode == 2 && entry != null)) {
            updateDateDisplay(Date(entry!!.inputDate))
            binding.editMemo.setText(entry?.memo)
            val currentNoteValue = context?.let {
                it.formatCurrency(entry!!.amount)
            }
            binding.editAmount.setText(currentNoteValue)
            // If the selection throws IllegalStateException, the same assignment is posted to the
            // main looper and run once more there.
            try {
                val category = entry?.fixedCost ?: Category()
                adapter?.selectCategory(category)
            } catch (e: IllegalStateException) {
                // Retry the selection on the main thread
                Handler(Looper.getMainLooper()).post {
                    refreshCategoryList()
                }
            }
            // A categoryId of 0 is handled as a fixed-cost entry. The edit button becomes a delete
            // button, and saving stays disabled until a category is tapped; onItemClick re-enables
            // it.
            if (entry!!.categoryId == 0) {
                binding.layoutEditActions.visibility = View.VISIBLE
                binding.buttonEdit.setText(R.string.action_delete)
                binding.buttonDelete.visibility = View.GONE
                updateHintText(htmlString)
                binding.buttonSave.setEnabledWithAlpha(false)
            } else {
                binding.layoutEditActions.visibility = View.VISIBLE
                binding.buttonEdit.setText(R.string.action_edit)
                binding.buttonDelete.setText(R.string.action_delete)
            }
            mainActivityOf()?.setNavigationVisible(false)
        } else {
            // The argument date has to reach the parent before the current date is read back on
            // the next line. Without any date, the start of today is used.
            if (dateFromArgs != null) {
                parentFragmentOf()?.currentDate = dateFromArgs
            }
            val initialDate = parentFragmentOf()?.currentDate ?: AppUtils.getStartOfToday().time
            updateDateDisplay(initialDate)
            // If parentFragment has data set it
            parentFragmentOf()?.data?.let { data ->
                val note = if (data.note.isEmpty()) {
                    requireContext().getZeroAmountText()
                } else {
                    data.note
                }
                binding.editMemo.setText(data.memo)
                binding.editAmount.setText(note)
            }
        }
        // This runs after the block above has made the edit actions visible, so in mode 2 with an
        // entry they always end up hidden.
        if (mode == 2 && entry != null) {
            binding.layoutEditActions.visibility = View.GONE
        }
        // Set the button's background color from the theme
        binding.buttonSave.backgroundTintList = createColorStateList(
            requireContext().getThemeColor(R.attr.saveButtonColor)
        )
        // For anything other than ACTION_SCROLL, the parent is told not to intercept, so the memo
        // field keeps the gesture. ACTION_SCROLL is consumed and the parent may intercept again.
        val onEditTextTouchListener =
            View.OnTouchListener { v, event ->
                val isMaxScrolledToBottom = event.action == MotionEvent.ACTION_SCROLL
                v.parent.requestDisallowInterceptTouchEvent(isMaxScrolledToBottom.not())
                isMaxScrolledToBottom
            }
        // Close keyboard on ENTER
        val onEnterKeyListener = View.OnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                v.clearFocus()
                v.hideKeyboard()
                true
            } else {
                false
            }
        }
        binding.editMemo.setOnTouchListener(onEditTextTouchListener)
        binding.editAmount.setOnKeyListener(onEnterKeyListener)
    }

    /**
     * Validates the user input for the amount and category before saving.
     * This method is called when the save button is clicked.
     */
    fun validateAndSave() {
        // The memo keyboard is hidden before a toast or dialog can appear.
        if (binding.editMemo.isFocused) {
            binding.editMemo.clearFocus()
            binding.root.hideKeyboard()
        }
        val catChoiceError = validateAmount()
        if (catChoiceError.isNotEmpty()) {
            binding.editAmount.clearFocus()
            showToast(catChoiceError)
            return
        }
        if (isAmountEmpty()) {
            context?.let {
                val message = getString(R.string.zero_amount_confirm_message)
                val title = getString(R.string.zero_amount_confirm_cancel)
                val itemClickText = getString(R.string.zero_amount_confirm_ok)
                it.showTwoButtonDialog(
                    null,
                    message,
                    itemClickText,
                    title,
                    {
                        saveAndClose()
                    })
            }
        } else {
            saveAndClose()
        }
    }

    /** Stores the current memo and amount text in the parent fragment's data. */
    fun saveInputToParent() {
        if (view != null) {
            if (parentFragmentOf()?.data == null) {
                parentFragmentOf()?.data = Transaction()
            }
            parentFragmentOf()?.data?.memo = binding.editMemo.text.toString()
            parentFragmentOf()?.data?.note = binding.editAmount.text.toString()
        }
    }

    private fun saveAndClose() {
        // The save must run before resetForm, which clears entry and sets mode to 0.
        // A failed save returns here and leaves the form as it is.
        try {
            saveEntryDraft()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return
        }
        val confirm = context?.getString(R.string.message_saved) ?: ""
        showToast(confirm)
        if (mode == 0) {
            resetForm()
            if (AppUtils.getSetting(context, "help_inputmode") == 1) {
                // firstShow is set true by openKeypad and false here, so the keypad is reopened at
                // most once per opening. The 100 ms delay lets the reset form settle before the
                // click.
                if (firstShow) {
                    presenter?.clearInput()
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            // Reopen the keypad for the next entry
                            binding.viewAmountInput.performClick()
                        },
                        100
                    )
                    firstShow = false
                }
            } else {
                binding.editAmount.clearFocus()
            }
        }
        val preferences = AppPreferences(requireContext())
        // Counted on every save, in every mode.
        preferences.putInt("review_count", preferences.getInt("review_count", 0) + 1)
        if (mode == 1) {
            mainActivityOf()?.refreshFragment()
        }
        (activity as? CalendarInputActivity)?.finish()
    }

    /**
     * Adjusts the layout based on whether the device is a fold device or not.
     * This method is called when the view is created and when the date picker is restored.
     */
    private fun updateFoldLayout() {
        val params = binding.buttonSave.layoutParams
        params.width = requireContext().getDialogWidth()
        val isSmallDevice =
            (context?.getScreenHeightFraction(1.0) ?: 0) < resources.getDimension(R.dimen.number_keyboard_small_threshold)
        val isFold = PreferenceStore.get(requireContext()).getBoolean("KEY_IS_FOLD_DEVICE", false)
        // A device stored as foldable always gets the small-device layout, whatever its screen
        // height.
        if (isFold) {
            updateScrollLayout(isSmallDevice = true)
        } else {
            updateScrollLayout(isSmallDevice = isSmallDevice)
        }
    }

    /**
     * Adjusts the scroll layout based on whether the device is considered small or not.
     * @param isSmallDevice Indicates if the device screen size is considered small.
     */
    private fun updateScrollLayout(isSmallDevice: Boolean) {
        if (isSmallDevice) {
            binding.layoutContent.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            binding.layoutNestedScroll.isFillViewport = false
        } else {
            binding.layoutNestedScroll.isFillViewport = true
            binding.layoutContent.layoutParams.height = 0
        }
    }

    /**
     * Adjusts the bottom margin of the NestedScrollView based on the keyboard height.
     * This function is called when the keyboard's height changes.
     *
     * @param containerViewLocation Receives the screen location of the anchor view.
     * @param keyboardHeight The height of the keyboard, used to calculate scrolling.
     */
    private fun adjustScrollForKeyboard(containerViewLocation: IntArray, keyboardHeight: Int) {
        binding.viewBottomAnchor.getLocationOnScreen(containerViewLocation)
            .also {
                // The anchor's on-screen top minus the keypad height gives the margin, e.g. 1800 -
                // 700 = 1100 px. The margin is 0 when the keypad height is 0 or the result is not
                // positive.
                val bottomMargin = containerViewLocation[1] - keyboardHeight
                setBottomMargin(
                    view = binding.layoutNestedScroll,
                    bottomMargin = if (bottomMargin > 0 && keyboardHeight > 0) bottomMargin else 0
                )
            }
    }

    private fun setBottomMargin(view: View, bottomMargin: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        // An unchanged margin returns early to avoid an extra layout pass. If the params are not
        // MarginLayoutParams, only requestLayout runs.
        if (params != null && params.bottomMargin == bottomMargin) {
            return
        }
        params?.setMargins(0, 0, 0, bottomMargin)
        view.requestLayout()
    }

    /**
     * Resets the input form to its initial state, used when adding a new entry.
     * This method is called after a transaction has been saved in "Add" mode.
     */
    private fun resetForm() {
        // Rebuilds the list without the income categories and the migration. The extra category
        // keeps la1[0] valid.
        binding.editMemo.text.clear()
        binding.editAmount.setText(requireContext().getZeroAmountText())
        val la1 = loadCategories(inputType)
        val anotherCategory = Category()
        anotherCategory.id = 999
        anotherCategory.name = getString(R.string.category_extra)
        la1.add(anotherCategory)
        adapter = CategoryAdapter(activity as Context, this, la1)
        binding.recyclerCategory.adapter = adapter
        adapter?.selectCategory(la1[0])          // Set default selected category
        entry = null
        mode = 0
    }

    /**
     * Retrieves input type, mode, entry data, and date from the arguments.
     * This method is called in onViewCreated if arguments are present.
     */
    private fun retrieveInputTypeAndArguments(): Date? {
        var retVal: Date? = null
        // Missing ints read as 0, so createWithDate always gives mode 0.
        inputType = requireArguments().getInt(PARAM_type)
        mode = requireArguments().getInt(PARAM_mode)
        val data = requireArguments().getSerializable(PARAM_data)
        if (data != null) {
            // Any passed entry hides the main activity ad.
            entry = data as Transaction
            mainActivityOf()?.setAdVisibility(View.GONE)
        }
        retVal = requireArguments().getSerializable(PARAM_date) as Date?
        return retVal
    }

    /**
     * Shows a dialog to confirm the deletion of the entry.
     */
    private fun showDeleteConfirm() {
        val dialog: AlertDialogFragment =
            AlertDialogFragment.newInstanceWithButtons(
                "", getString(R.string.delete_confirm_message),
                getString(R.string.delete_confirm_positive),
                getString(R.string.delete_confirm_negative)
            )
        dialog.setPositiveListener(
            DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                deleteEntry(di, i)
            })
        dialog.show(parentFragmentManager, "")
    }

    /**
     * Deletes the current transaction entry from the database.
     */
    private fun deleteEntry(di: DialogInterface, i: Int) {
        val db = DatabaseHelper(requireActivity())
        try {
            // When entry is null nothing is deleted, but the refresh and the deleted message still
            // follow. A thrown exception skips both.
            entry?.let {
                db.delete(it)
            }
            mainActivityOf()?.refreshFragment()
            AppUtils.showToast(activity, getString(R.string.message_deleted))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Loads categories from the database based on the specified input type index.
     * This method is called in onViewCreated and resetForm.
     */
    private fun loadCategories(index: Int): ArrayList<Category> {
        // A query failure is swallowed and gives an empty list.
        var result = ArrayList<Category>()
        val dao = CategoryDao(requireActivity())
        try {
            val cat = Category()
            cat.index = index
            result = dao.getCategories(cat)
        } catch (ex: Exception) {
        }
        return result
    }

    /**
     * Finds the parent InputFragment if available.
     */
    private fun parentFragmentOf(): InputFragment? {
        var fragment: InputFragment? = null
        if (parentFragment is InputFragment) {
            fragment = parentFragment as InputFragment
        }
        return fragment
    }

    /**
     * Provides a reference to the main activity if available.
     */
    private fun mainActivityOf(): MainActivity? {
        var activity: MainActivity? = null
        if (getActivity() is MainActivity) {
            activity = getActivity() as MainActivity?
        }
        return activity
    }

    private fun saveEntryDraft() {
        if (isAdded.not()) {
            return
        }
        val db = DatabaseHelper(requireActivity())
        try {
            var data = Transaction()
            // Only mode 1 writes back onto the passed entry. Modes 0 and 2 start from a new
            // Transaction and insert a new row.
            if (mode == 1) {
                data = entry ?: Transaction()
            }
            val date = parentFragmentOf()?.currentDate?.time
                ?: AppUtils.getStartOfToday().time.time
            data.inputDate = date
            // Both "," and "." are stripped before parsing, e.g. "1,234" is read as 1234.
            data.amount =
                AppUtils.parseNumber(binding.editAmount.text.toString().replace(",", "").replace(".", ""))
            // A missing adapter or selection stores -1 as the category id.
            val catId = adapter?.selectedCategory?.id?.toInt() ?: -1
            data.categoryId = catId
            data.memo = binding.editMemo.text.toString()
            data.type = inputType
            if ((mode == 0) || (mode == 2)) {
                // Insert
                data.createdAt = AppUtils.getStartOfToday().time.time
                data.updatedAt = data.createdAt
                data.id = db.insert(data)
            } else {
                // Update
                data.fixedCostSettingId = 0
                data.updatedAt = AppUtils.getStartOfToday().time.time
                db.update(data)
            }
            // Keeping the saved row lets a later save in mode 1 update it instead of inserting
            // again.
            entry = data
        } catch (ex: Exception) {
            // Any failure is passed on to saveAndClose, which then skips the saved message.
            ex.toString()
            throw ex
        }
    }

    private fun updateDateDisplay(date: Date) {
        parentFragmentOf()?.currentDate = date
        val context = context
        binding.textCurrentDate.text = AppUtils.formatDateWithLanguage(context,
            parentFragmentOf()?.currentDate,
            context?.getString(R.string.date_format_input)
        )
    }

    private fun onNextDayClick(v: View) {
        val cal = Calendar.getInstance()
        parentFragmentOf()?.currentDate?.let {
            cal.time = it
        }
        // Calendar rolls month and year boundaries over. Without a current date, counting starts
        // from now.
        cal.add(Calendar.DATE, 1)
        updateDateDisplay(cal.time)
    }

    private fun onPreviousDayClick(v: View) {
        val cal = Calendar.getInstance()
        parentFragmentOf()?.currentDate?.let {
            cal.time = it
        }
        cal.add(Calendar.DATE, -1)
        updateDateDisplay(cal.time)
    }

    /**
     * Validates the amount and the selected category.
     * Sets the error message on the amount field for an invalid amount.
     * @return A string representing the error message, if any. Empty string if no error.
     */
    private fun validateAmount(): String {
        val message: String
        // Only "." is stripped here, while saving strips "," as well. A negative result sets the
        // field error.
        if (AppUtils.parseNumber(binding.editAmount.text.toString().replace(".", "")) < 0) {
            message = getString(R.string.error_amount_invalid)
            binding.editAmount.error = message
        } else {
            message = ""
            binding.editAmount.error = null
        }
        // A missing or unplaced category (position -1) takes priority over the amount message,
        // even though the field error above is already set.
        if (adapter?.selectedCategory != null) {
            if (adapter?.selectedCategory?.categoryId == -1) {
                return getString(R.string.error_category_required)
            } else {
                return message
            }
        } else {
            return getString(R.string.error_category_required)
        }
    }

    /** Checks if the amount input is empty or zero. */
    private fun isAmountEmpty(): Boolean {
        // Only the exact texts "", "0" and "0.00" count as zero, e.g. "0.0" skips the
        // confirmation. Uses the non-short-circuit or, so all three checks always run.
        return binding.editAmount.text.isEmpty() or (binding.editAmount.text.toString() == "0") or (binding.editAmount.text.toString() == "0.00")
    }

    /** Handles the save button click. */
    private fun onSaveClick(v: View) {
        binding.buttonSave.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        validateAndSave()
    }

    /**
     * Shows a dialog to confirm the deletion of the entry.
     */
    private fun onDeleteButtonClick(v: View) {
        showDeleteConfirm()
    }

    /**
     * Manages both edit and delete actions for transactions.
     * Depending on the nature of the transaction, it either asks to delete the transaction
     * or navigates to an editing screen.
     */
    private fun onEditOrDeleteClick(view: View) {
        // Fixed-cost entries (categoryId 0) can only be deleted here. Others open
        // CalendarInputActivity with the entry, and the main screen is refreshed after 100 ms.
        val isFixedCostTxn = entry?.categoryId == 0
        if (isFixedCostTxn) {
            showDeleteConfirm()
        } else {
            binding.layoutEditActions.visibility = View.GONE
            // Handles regular transaction editing
            val bundle = Bundle()
            val calendarInputIntent =
                Intent(mainActivityOf(), CalendarInputActivity::class.java)
            bundle.putString("EXTRA_TO_SCREEN_NAME", "InputData")
            bundle.putSerializable("EXTRA_DATA", entry)
            calendarInputIntent.putExtras(bundle)
            mainActivityOf()?.startActivity(calendarInputIntent)
            Handler(Looper.getMainLooper()).postDelayed(
                { refreshMainMenu() },
                100
            )
        }
    }

    /**
     * Refreshes the main menu if the user returns to it.
     */
    private fun refreshMainMenu() {
        // Refresh the main menu when returning
        mainActivityOf()?.refreshFragment()
    }

    private fun refreshCategoryList() {
        // Re-sets the selection to trigger a UI update for the current category based on the updated 'entry'.
        adapter?.selectCategory(entry?.fixedCost ?: Category())
    }

    /**
     * Displays a brief toast message.
     */
    private fun showToast(message: String) {
        AppUtils.showToast(context, message)
    }

    private fun updateHintText(text: String) {
        // Modes 0 and 2 both insert, so both get the "add" label. Every other mode gets "update".
        if ((mode == 0) || (mode == 2)) {
            binding.buttonSave.text =
                String.format(getString(R.string.format_button_add), text)
        } else {
            binding.buttonSave.text =
                String.format(getString(R.string.format_button_update), text)
        }
    }

    private fun openKeypad(v: View) {
        firstShow = true
        // A presenter exists only while the amount field has focus. Losing focus drops it, so the
        // next tap builds a new one.
        if (presenter == null) {
            presenter = CalculatorFragment
                .create(binding.editAmount, this)
                .setKeyboardCallback(keyboardVisibilityCallback)
            presenter?.setFocusCallback { focus: Boolean ->
                if (focus.not()) {
                    presenter = null
                }
            }
            presenter?.show()
        }
    }

    /**
     * Shows or hides the ad depending on the activity type, the fragment mode and the keypad state.
     * Ads are shown only outside modes 1 and 2, when [show] is not `false` and ads are enabled
     * for the current context; otherwise they are hidden.
     *
     * @param forCalendar Indicates whether the activity is a calendar activity.
     * @param show Optional keypad state; `false` hides the ad. Defaults to `null`.
     */
    private fun updateMenuVisibility(forCalendar: Boolean, show: Boolean? = null) {
        if (mode != 1 && mode != 2 && show != false) {
            val context = context
            if (context != null && context.shouldShowAds()) {
                if (forCalendar) {
                    (activity as? CalendarInputActivity)?.setAdVisibility(View.VISIBLE)
                    return
                }
                mainActivityOf()?.setAdVisibility(View.VISIBLE)
                return
            }
        }
        if (forCalendar) {
            (activity as? CalendarInputActivity)?.setAdVisibility(View.GONE)
        } else {
            mainActivityOf()?.setAdVisibility(View.GONE)
        }
    }

    private fun showDatePicker(resultDate: Long?) {
        val activity = activity as? BaseActivity
        if (activity != null) {
            activity.showDatePicker(
                resultDate, "TAG_MATERIAL_DATE_PICKER"
            ) { selection ->
                parentFragmentOf()?.currentDate = selection
                updateDateDisplay(selection)
            }
        }
    }

    override fun restoreDatePicker() {
        super.restoreDatePicker()
        updateFoldLayout()
        // A picker restored by the fragment manager is dismissed and a new one opened on the
        // current date, so the selection goes through this fragment's callback.
        val fragment = requireActivity().supportFragmentManager.findFragmentByTag("TAG_MATERIAL_DATE_PICKER")
        if (fragment?.tag == "TAG_MATERIAL_DATE_PICKER") {
            (fragment as MaterialDatePicker<*>).dismiss()
            showDatePicker(parentFragmentOf()?.currentDate?.time)
        }
    }

    private fun migrateCategoryNames(categories: ArrayList<Category>) {
        context?.let { context ->
            val preferences = PreferenceStore.get(context)
            // Check if the migration flag is already set.
            if (preferences.getBoolean("KEY_ADDED_FUNC_CHANGE_CATEGORY_BY_LANGUAGE", false).not()) {
                // Fetch category names from resources.
                val categoryNames = context.resources.getStringArray(R.array.category_names)
                // Container to hold IDs of categories that need name updates.
                val editedCategoryIds = ArrayList<String>()
                // Iterate through each category to find those with outdated names.
                categories.forEach { category ->
                    if (category.id in 1L..17L) {
                        val localizedName = category.getLocalizedName(null)
                        // If the current name is not the same as the expected localized name,
                        // add its ID to the list for editing.
                        if (localizedName != categoryNames[category.id.toInt()]) {
                            editedCategoryIds.add("${category.id}")
                        }
                    }
                }
                // If there are categories with outdated names, save their IDs to preferences.
                if (editedCategoryIds.isNotEmpty()) {
                    // Stored as a JSON array of id strings, e.g. ["3","5"].
                    preferences.put(
                        "KEY_CATEGORY_EDITED",
                        Gson().toJson(editedCategoryIds)
                    )
                }
                // Set the flag to true to indicate that the migration has been completed.
                preferences.put("KEY_ADDED_FUNC_CHANGE_CATEGORY_BY_LANGUAGE", true)
            }
        }
    }

    companion object {
        private const val PARAM_type = "ARG_TYPE"
        private const val PARAM_mode = "ARG_TYPE_MODE"
        private const val PARAM_data = "ARG_DATA"
        private const val PARAM_date = "ARG_DATE"

        fun createWithTypeMode(type: Int, mode: Int): InputFragment2 {
            val fragment = InputFragment2()
            val bundle = Bundle()
            bundle.putInt(PARAM_type, type)
            bundle.putInt(PARAM_mode, mode)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * No mode is stored, so the fragment opens in mode 0.
         */
        fun createWithDate(type: Int, date: Date): InputFragment2 {
            val fragment = InputFragment2()
            val bundle = Bundle()
            bundle.putInt(PARAM_type, type)
            bundle.putSerializable(PARAM_date, date)
            fragment.arguments = bundle
            return fragment
        }

        fun createWithData(type: Int, data: Transaction, mode: Int): InputFragment2 {
            val fragment = InputFragment2()
            val bundle = Bundle()
            bundle.putInt(PARAM_type, type)
            bundle.putInt(PARAM_mode, mode)
            bundle.putSerializable(PARAM_data, data)
            fragment.arguments = bundle
            return fragment
        }
    }
}
