/*
 * A segment radio button that draws its own rounded background and label when checked, in place of
 * the default radio drawing. Under theme setting 15 it also draws its own text-only label when
 * unchecked. The init block reads the raw position attribute, the corner radius, two theme colours
 * and the theme_setting value. highlightText is read from styled attributes only under setting 15,
 * and onDraw passes it as the checked flag to both drawing helpers.
 */
package com.fenbevik.obvito.ui.views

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
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.R.attr as Attr
import com.fenbevik.obvito.R.dimen as DimenRes
import com.fenbevik.obvito.R.styleable as Styleable
import app.dialogs.AppUtils

class SegmentRadioButton(context: Context, attrs: AttributeSet) : AppCompatRadioButton(context, attrs) {

    private val positionAttr = "position"
    private val positionLeft = "left"
    private val positionCenter = "center"
    private val positionRight = "right"
    private var position = "left"
    private var cornerRadius = 0f
    private var unselectedBackgroundColor = 0
    private var unselectedTextColor = 0
    private var themeSetting = 0
    private var highlightText = false
    private var typedArray: TypedArray? = null

    init {
        // Read without a namespace, so only an unprefixed position attribute matches; when absent
        // the segment is treated as left.
        position = attrs.getAttributeValue(null, "position") ?: positionLeft
        cornerRadius = resources.getDimension(DimenRes.cornerRadius)
        unselectedBackgroundColor = getContext().getThemeColor(Attr.bgCalendarBlank)
        unselectedTextColor = getContext().getThemeColor(Attr.btnTextOnSecondary)


        if (getContext() != null) {
            // The stored setting is cast with as Int, so any other type makes the cast throw.
            themeSetting = AppUtils.helper.getSetting(getContext(), "theme_setting") as Int
        }
        // Under every other setting highlightText stays false. A checked segment then gets
        // unselectedBackgroundColor and unselectedTextColor.
        if (themeSetting == 15) {
            typedArray = context.obtainStyledAttributes(attrs, Styleable.SegmentRadioButton, 0, 0)
            highlightText = typedArray?.getBoolean(Styleable.SegmentRadioButton_highlightText, false) ?: false
            typedArray?.recycle()
        } else {
            highlightText = false
        }

    }

    private fun createSegmentBitmap(isChecked: Boolean?): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. With cornerRadius 8, left gives [8,8,0,0,0,0,8,8] and right gives
        // [0,0,8,8,8,8,0,0]. An unknown position yields null, which RoundRectShape draws as a
        // plain rectangle.
        val bgRadii = when (position) {
            positionLeft -> floatArrayOf(
                cornerRadius,
                cornerRadius,
                0f,
                0f,
                0f,
                0f,
                cornerRadius,
                cornerRadius
            )

            positionCenter -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            positionRight -> floatArrayOf(
                0f,
                0f,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                0f,
                0f
            )

            else -> null
        }
        val bgDrawable = ShapeDrawable(RoundRectShape(bgRadii, null, null))
        bgDrawable.setBounds(0, 0, width, height)
        bgDrawable.paint.isAntiAlias = true
        bgDrawable.paint.style = Paint.Style.FILL

        if (isChecked == true) {
            bgDrawable.paint.color = context.getThemeColor(Attr.btnTextOnSecondary)
        } else {
            bgDrawable.paint.color = unselectedBackgroundColor
        }
        bgDrawable.draw(Canvas(bitmap))
        return bitmap
    }

    private fun drawSegmentText(canvas: Canvas?, isCheck: Boolean?) {

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Uses the TextView's own textSize and baseline, so the painted label sits where the
        // default text would, centred at half the width.
        textPaint.textSize = textSize
        textPaint.textAlign = Paint.Align.CENTER

        if (isCheck == true) {
            textPaint.color = context.getThemeColor(Attr.segmentSelectedText)
        } else {
            textPaint.color = unselectedTextColor
        }
        canvas?.drawText(text.toString(), width / 2f, baseline.toFloat(), textPaint)
    }

    private fun applyCheckedMask(bitmap: Bitmap, canvas: Canvas?) {
        // The segment bitmap is copied into a second bitmap of the view's size, and that copy is
        // drawn at the origin with a fresh anti-aliased paint.
        val maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val maskCanvas = Canvas(maskBitmap)

        val sourcePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        sourcePaint.isFilterBitmap = false
        maskCanvas.drawBitmap(bitmap, 0f, 0f, sourcePaint)

        val porterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        sourcePaint.xfermode = porterDuffXfermode
        canvas?.drawBitmap(
            maskBitmap,
            0f,
            0f,
            Paint(Paint.ANTI_ALIAS_FLAG)
        )
    }

    /**
     * Unchecked under setting 15, only the text is drawn, with the flag inverted. For example,
     * highlightText true gives unselectedTextColor, and highlightText false gives
     * segmentSelectedText.
     */
    override fun onDraw(canvas: Canvas) {
        if (isChecked) {
            applyCheckedMask(createSegmentBitmap(highlightText), canvas)
            drawSegmentText(canvas, highlightText)
        } else if (themeSetting == 15) {
            drawSegmentText(canvas, !highlightText)
        } else {
            super.onDraw(canvas)
        }
    }
}
