package com.fenbevik.obvito.ui.input

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialogs.AppUtils
import app.obvito.db.Transaction
import app.ui.base.BaseFragment2
import app.ui.binding.HeaderContainerBinding
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.showView
import com.fenbevik.obvito.ui.main.MainActivity
import java.util.Date
import com.fenbevik.obvito.R.string as StringRes
/**
 * Header holding an InputFragment2 calculator in its child container. Type 0 is the expense tab
 * and 1 is income. typeMode 1 shows a category summary, 2 is edit mode, and 0 is normal entry,
 * which newInstance(type) and createWithDate imply by leaving it unset.
 */
class InputFragment : BaseFragment2() {

    private var type: Int = 0
    private var typeMode: Int = 0
    var data: Transaction? = null
    private var date: Date? = null
    var currentDate: Date = AppUtils.getStartOfToday().time
    private var calculatorFragment: InputFragment2? = null
    private lateinit var binding: HeaderContainerBinding

    private fun setupHeader() {
        with(binding.segmentHeader) {

            // Tab switches pass null data, so the new calculator comes from currentDate or
            // typeMode rather than a transaction.
            onExpClicked = {
                (activity as? MainActivity)?.setTargetIndex(0)
                showCalculator(0, null, typeMode)
            }

            onIncClicked = {
           (activity as? MainActivity)?.setTargetIndex(1)
                showCalculator(1, null, typeMode)
            }

            // Saving goes through the current calculator and does nothing before one has been
            // shown.
            onRightButtonClicked = {
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                calculatorFragment?.validateAndSave()
            }

            onBackButtonClicked = {
                activity?.let { activity ->
                    when (activity) {
                        is MainActivity -> activity.refreshFragment()
                        is CalendarInputActivity -> activity.popBackOrFinish()
                    }
                }
            }
        }
    }

    private fun updateHeader(){
        with(binding.segmentHeader) {
            if (data != null && typeMode == 1) {
                setTitle(getString(StringRes.title_category_summary))
                setExpAndIncVisible(false)
                imageBack.showView()
                updateTitleLayout()
            }
            // This block runs after the summary block. When both match, its title replaces the
            // summary title.
            if (date != null || typeMode == 2) {
                val title = if (typeMode == 2) getString(StringRes.menu_IO) else ""
                setTitle(title)
                imageBack.showView()
                updateTitleLayout()
                // currentDate starts as now and takes the passed date, so later tab switches stay
                // on that day.
                date?.let { currentDate = it }
            }
        }
        updateRightButtonColor()
    }

    /**
     * Cập nhật màu nút bên phải.
     * Nút bị vô hiệu hóa và có màu xám khi typeMode == 1 và categoryId của dữ liệu bằng 0.
     * Ngược lại nút có màu accent.
     */
    private fun updateRightButtonColor() {
        // Category id 0 in summary mode disables and greys the right button. The other branch only
        // recolours, so the button stays disabled until enableRightButton is called.
        val isCategorySummary = typeMode == 1 && data?.categoryId == 0
        val currentContext = context // Lưu context vào biến cục bộ để truy cập an toàn
        val colorToApply: Int? = if (isCategorySummary) {
            binding.segmentHeader.setEnableButtonRight(false)
            0xFF888888.toInt() // Màu xám cho trạng thái bị vô hiệu hóa
        } else {
            currentContext?.getAccentColor() // Màu trọng tâm bình thường, tự động xử lý context null
        }
        colorToApply?.let { color ->
            binding.segmentHeader.setColorFilterButtonRight(color)
        }
    }

    /**
     * Công khai phương thức để bật lại nút bên phải.
     */
    fun enableRightButton() {
        binding.segmentHeader.setEnableButtonRight(true)
    }


    private fun showCalculator(type: Int, data: Transaction?, typeMode: Int) {
        // Dọn dẹp fragment calculator hiện có nếu tồn tại.
        val existingFragmentBase = childFragmentManager.fragments.lastOrNull()
        (existingFragmentBase as? InputFragment2)?.saveInputToParent()

        // Branch order matters. An explicit transaction wins. Once this fragment holds data, a tab
        // switch opens a date-based calculator for currentDate and drops typeMode. Otherwise
        // typeMode alone decides.
        val newFragment = when {
            data != null -> InputFragment2.createWithData(type, data, typeMode) // Từ dữ liệu được truyền vào
            this.data != null -> InputFragment2.createWithDate(type, currentDate) // Khi InputFragment này đã có dữ liệu
            else -> InputFragment2.createWithTypeMode(type, typeMode) // Nhập liệu bình thường
        }

        calculatorFragment = newFragment
        this.type = type

        binding.segmentHeader.setColorItemExpSelected(this.type == 0)

        // Replaced without a back stack entry, so back never returns to a previous calculator.
        childFragmentManager.beginTransaction().replace(binding.frameContainer.id, newFragment, "").commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing keys read as 0 or null, so omitted ARG_TYPE_MODE means typeMode 0.
        arguments?.apply {
            this@InputFragment.type = getInt("ARG_TYPE")
            this@InputFragment.typeMode = getInt("ARG_TYPE_MODE")
            this@InputFragment.data = getSerializable("ARG_DATA") as Transaction?
            this@InputFragment.date = getSerializable("ARG_DATE") as Date?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HeaderContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        // Reapplies the tab highlight every time the fragment resumes.
        binding.segmentHeader.setColorItemExpSelected(type == 0)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ((activity as? MainActivity)?.setNavigationVisible(true))
        binding.segmentHeader.setColorItemExpSelected(this.type == 0)
        // The calculator is created before setupHeader wires the handlers, so calculatorFragment
        // is already set when save can be tapped.
        showCalculator(type, data, typeMode)
        updateHeader()
        setupHeader()
    }

    override fun applyLanguage() {
        super.applyLanguage()
        childFragmentManager.fragments.forEach {
            (it as? BaseFragment2)?.applyLanguage()
        }
    }

    companion object {
        fun newInstance(type: Int): InputFragment {
            return InputFragment().apply {
                arguments = Bundle().apply {
                    putInt("ARG_TYPE", type)
                }
            }
        }

        fun newInstance(type: Int, data: Transaction, typeMode: Int): InputFragment {
            return InputFragment().apply {
                arguments = Bundle().apply {
                    putInt("ARG_TYPE", type)
                    putInt("ARG_TYPE_MODE", typeMode)
                    putSerializable("ARG_DATA", data)
                }
            }
        }

        fun createWithDate(date: Date): InputFragment {
            return InputFragment().apply {
                arguments = Bundle().apply {
                    // Date-based entry always opens on the expense tab.
                    putInt("ARG_TYPE", 0)
                    putSerializable("ARG_DATE", date)
                }
            }
        }
    }
}
