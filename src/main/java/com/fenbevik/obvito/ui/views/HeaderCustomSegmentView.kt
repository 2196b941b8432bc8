/*
 * A header bar that inflates its banner layout into itself, reads a title, an optional right icon
 * and a back-button flag from XML, and forwards taps on the back icon, right icon and the EXP/INC
 * rows to nullable callback properties. Each listener reads its callback only when tapped, so the
 * owner can assign the callbacks at any time after construction. setColorItemExpSelected moves the
 * underline, colour and bold weight between the two segments. updateTitleLayout derives the title
 * margins from the back icon's visibility, so it has to be called again if that visibility changes
 * after init.
 */
package com.fenbevik.obvito.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenbevik.obvito.arch.extensions.dpToPx
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.hideView
import com.fenbevik.obvito.arch.extensions.setOnDebouncedClickListener
import app.ui.binding.BannerItemBinding
import com.fenbevik.obvito.R.attr as Attr
import com.fenbevik.obvito.R.color as ColorRes
import com.fenbevik.obvito.R.styleable as Styleable
// ─────────────────────────────────────────────────────
// HeaderCustomSegmentView
// EXP / INC のセグメント＋行タップ＋タイトルのレイアウト調整
// ─────────────────────────────────────────────────────
class HeaderCustomSegmentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Every callback is called with ?.invoke, so one left null turns its tap into a no-op.
     */
    internal var onRightButtonClicked: (() -> Unit)? = null
    internal var onExpClicked: (() -> Unit)? = null
    internal var onIncClicked: (() -> Unit)? = null
    internal var onBackButtonClicked: (() -> Unit)? = null

    internal val imageBack: ImageView
        get() = binding.imgBack

    /**
     * Inflated with attachToParent set to true, so the banner layout becomes this view's child.
     * Because this initializer is declared above the init block, it runs first and binding is
     * ready there.
     */
    private val binding = BannerItemBinding.inflate(LayoutInflater.from(context), this, true).apply {
        imgBack.setColorFilter(context.getThemeColor(Attr.green))
        imgRight.setColorFilter(context.getThemeColor(Attr.green))
    }

    init {
        // showBackButton defaults to true when the attribute is absent. The TypedArray is recycled
        // only after every attribute has been read.
        val ta = context.obtainStyledAttributes(attrs, Styleable.HeaderCustomSegmentView)
        val title = ta.getString(Styleable.HeaderCustomSegmentView_title)
        val iconRes = ta.getDrawable(Styleable.HeaderCustomSegmentView_icon)
        val showBackButton = ta.getBoolean(Styleable.HeaderCustomSegmentView_showBackButton, true)

        title?.let { text -> binding.labelThree.text = text }
        binding.imgBack.setOnDebouncedClickListener { onBackButtonClicked?.invoke() }
        binding.imgBack.visibility = if (showBackButton) View.VISIBLE else View.GONE

        // Without an icon attribute the right image is hidden and never gets a listener, so
        // onRightButtonClicked cannot fire from a tap.
        iconRes?.let { drawable ->
            binding.imgRight.setImageDrawable(drawable)
            binding.imgRight.setOnDebouncedClickListener { onRightButtonClicked?.invoke() }
        } ?: binding.imgRight.hideView()

        binding.llExp.setOnDebouncedClickListener { onExpClicked?.invoke() }
        binding.llInc.setOnDebouncedClickListener { onIncClicked?.invoke() }
        // Runs after the back icon's visibility is set, so the margin matches the XML flag.
        updateTitleLayout()
        ta.recycle()
    }

    fun setColorFilterButtonRight(color: Int) {
        binding.imgRight.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setColorItemExpSelected(isExp: Boolean) {
        binding.apply {
            // INVISIBLE rather than GONE keeps both underline views in the layout, so flipping the
            // selection does not move anything.
            viewBottomExp.visibility = if (isExp) View.VISIBLE else View.INVISIBLE
            viewBottomInc.visibility = if (!isExp) View.VISIBLE else View.INVISIBLE
        }
        context ?: return
        val expColor = context.getThemeColor(Attr.expense)
        val incColor = ContextCompat.getColor(context, ColorRes.textUnselected)
        // The selected label always gets the expense theme colour and bold. The other label gets
        // the textUnselected resource and the default weight, whichever segment is selected.
        val (selected, unselected) = expColor to incColor
        if (isExp) {
            binding.labelOne.setTextColor(selected)
            binding.labelTwo.setTextColor(unselected)
            binding.labelTwo.typeface = Typeface.DEFAULT
            binding.labelOne.typeface = Typeface.DEFAULT_BOLD
        } else {
            binding.labelOne.setTextColor(unselected)
            binding.labelTwo.setTextColor(selected)
            binding.labelOne.typeface = Typeface.DEFAULT
            binding.labelTwo.typeface = Typeface.DEFAULT_BOLD
        }
    }

    fun setEnableButtonRight(isEnable: Boolean) {
        binding.imgRight.isEnabled = isEnable
    }

    /**
     * GONE removes both rows from layout entirely, unlike the INVISIBLE underlines.
     */
    internal fun setExpAndIncVisible(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.llExp.visibility = visibility
        binding.llInc.visibility = visibility
    }

    fun setTitle(title: String) {
        binding.labelThree.text = title
    }

    /**
     * Calls the callback directly, so it skips the debounce that applies to real taps.
     */
    fun invokeExpOrIncClick(isExpClicked: Boolean) {
        if (isExpClicked) onExpClicked?.invoke() else onIncClicked?.invoke()
    }

    /**
     * Only VISIBLE counts as shown; with the back icon INVISIBLE or GONE the title gets
     * dpToPx(16f) on both sides, and with it visible the margin is 0. New LinearLayout params
     * replace whatever the title had, with weight 1 so it fills the remaining width.
     */
    fun updateTitleLayout() {
        val isBackButtonVisible = binding.imgBack.visibility == View.VISIBLE
        val horizontalMargin = if (isBackButtonVisible) 0 else context.dpToPx(16f).toInt()
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0)
        layoutParams.weight = 1f
        binding.labelThree.layoutParams = layoutParams
    }
}
