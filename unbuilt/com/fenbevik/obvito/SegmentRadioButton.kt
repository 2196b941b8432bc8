/*
 * Draws a radio button as one segment of a joined row, with corner rounding chosen by its
 * "position" XML attribute. The constructor reads the position, radius, theme colors and stored
 * theme setting once. When checked, onDraw paints the button itself: a filled rounded-rectangle
 * bitmap, then centered text. When unchecked, it defers to normal radio drawing except under theme
 * setting 15. The styleFlag, read only under that setting, swaps which theme colors the background
 * and text use.
 */
package com.fenbevik.obvito

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import rc.AppPreferences
import rc.AppUtils

class SegmentRadioButton(
    context: Context,
    attrs: AttributeSet
) : AppCompatRadioButton(context, attrs) {
    val POSITION = "position"
    val POSITION_LEFT = "left"
    val POSITION_CENTER = "center"
    val POSITION_RIGHT = "right"
    private var position: String = "left"
    private var cornerRadius = 0.toFloat()
    private var radioColor = 0
    private var selectedTextColor = 0
    private var themeSetting: Int = 0
    private var styledAttributes: TypedArray? = null
    private var styleFlag = false

    init {
        // Read from the unprefixed "position" attribute; a missing attribute keeps the default
        // "left", and any unknown string later yields null radii.
        position = attrs.getAttributeValue(null, POSITION) ?: position
        cornerRadius = resources.getDimension(R.dimen.radio_corner_radius)
        radioColor = AppUtils.getThemeColor(getContext(), R.attr.radio_color)
        selectedTextColor = AppUtils.getThemeColor(getContext(), R.attr.textRadioColorSelected)
        if (getContext() != null) {
            // The cast fails if the stored value is null or not an Int.
            themeSetting = AppPreferences.get(getContext(), "theme_setting") as Int
        }
        if (themeSetting == 15) {
            // The styleable is read only under theme setting 15; index 0 supplies styleFlag and
            // the array is recycled at once.
            styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SegmentRadioButton, 0, 0)
            styleFlag = styledAttributes?.getBoolean(0, false) ?: false
            styledAttributes?.recycle()
        } else {
            styleFlag = false
        }
    }

    /**
     * A new view-sized bitmap is made on every call, so width and height must be nonzero, since
     * createBitmap rejects zero sizes. A checkReport of true fills with textRadioColorSelected;
     * false or null fills with radioColor.
     */
    private fun createBackground(checkReport: Boolean?): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val radii = when (position) {
            POSITION_LEFT -> {
                // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so a
                // left segment rounds only its two left corners and a right segment only its right
                // ones.
                floatArrayOf(
                    cornerRadius, cornerRadius,
                    0f, 0f,
                    0f, 0f,
                    cornerRadius, cornerRadius
                )
            }
            POSITION_CENTER -> floatArrayOf(
                0f, 0f,
                0f, 0f,
                0f, 0f,
                0f, 0f
            )
            POSITION_RIGHT -> floatArrayOf(
                0f, 0f,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0f, 0f
            )
            else -> null
        }

        val shapeDrawable = ShapeDrawable(RoundRectShape(radii, null, null)).apply {
            setBounds(0, 0, width, height)
            paint.apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                if(checkReport == true) {
                    color = AppUtils.getThemeColor(context, R.attr.textRadioColorSelected)
                } else {
                    color = radioColor
                }
            }
        }

        val canvas = Canvas(bitmap)
        shapeDrawable.draw(canvas)

        return bitmap
    }

    /**
     * Text is centered at width/2 on the view's baseline; true picks textRadioColorUnSelected,
     * otherwise selectedTextColor, the reverse of createBackground's pairing.
     */
    private fun drawText(canvas: Canvas?, checkReport: Boolean?) {
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = this@SegmentRadioButton.textSize
            this.textAlign = Paint.Align.CENTER
            if(checkReport == true) {
                color = AppUtils.getThemeColor(context, R.attr.textRadioColorUnSelected)
            } else {
                color = selectedTextColor
            }
        }
        canvas?.drawText(
            text.toString(),
            width / 2f,
            baseline.toFloat(),
            textPaint
        )
    }

    private fun drawCutout(bitmap: Bitmap, canvas: Canvas?) {
        val maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val maskCanvas = Canvas(maskBitmap)
        val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isFilterBitmap = false
        }
        // The background is copied into a same-sized mask bitmap, which is then drawn at the
        // canvas origin.
        maskCanvas.drawBitmap(bitmap, 0f, 0f, maskPaint)
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas?.drawBitmap(maskBitmap, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG))
    }

    /**
     * Example under theme 15 with styleFlag true: checked gives a textRadioColorSelected
     * background with textRadioColorUnSelected text; unchecked calls drawText(false), giving
     * selectedTextColor text with no background.
     */
    override fun onDraw(canvas: Canvas?) {
        if (isChecked) {
            val bitmap = createBackground(styleFlag)
            drawCutout(bitmap, canvas)
            drawText(canvas, styleFlag)
        } else {
            if (themeSetting == 15) {
                drawText(canvas, !styleFlag)
            } else {
                super.onDraw(canvas)
            }
        }
    }
}
