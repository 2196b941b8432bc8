/*
 * Draws pie chart value and entry labels in a theme-coloured style and hides labels that would
 * collide. drawValues works out each slice's mid-angle. For outside labels it draws a two-segment
 * leader line and measures a bounding rectangle with measureLabelWidth and computeLabelRect. If
 * that rectangle intersects one already kept in labelBounds, or the value is below 5, the label is
 * skipped. The overrides of drawValue and drawEntryLabel draw text in valuePaint's theme colour,
 * and entry labels are ellipsized to fit the space before the nearer chart edge. drawHole fills
 * the centre with the theme background colour.
 */
package app.report

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import app.R
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.renderer.PieChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.fenbevik.obvito.arch.extensions.getThemeColor
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * The base renderer gets the chart's own animator and viewport handler, so animation phases and
 * bounds match the chart.
 */
class PieLabelRenderer(pieChart: PieChart):PieChartRenderer(pieChart, pieChart.animator,
    pieChart.viewPortHandler) {
    private val context: Context
    private val valuePaint: TextPaint
    /**
     * Holds the rectangles of outside labels drawn in the current pass. It is cleared at the start
     * of drawValues, so overlap is checked only within one frame.
     */
    private val labelBounds=ArrayList<RectF>()
    /**
     * These are only the starting values for the text paint; drawValues replaces the colour from
     * the theme on every pass, and outside labels change the alignment.
     */
    init {
        context = pieChart.context
        this.valuePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        valuePaint.color = Color.BLACK
        valuePaint.textAlign = Paint.Align.CENTER
        valuePaint.textSize = Utils.convertDpToPixel(13f)
        valuePaint.typeface=Typeface.DEFAULT_BOLD
    }
    /**
     * The theme's backgroundColor attribute is resolved before the base class draws, so the hole
     * matches the screen background; typedValue.data is used directly as a colour.
     */
    override fun drawHole(c: Canvas) {
        val typedValue= TypedValue()
        context.theme.resolveAttribute(R.attr.backgroundColor, typedValue,true)
        mHolePaint.setColor(typedValue.data)
        super.drawHole(c);
    }

    override fun drawValues(canvas: Canvas){
        valuePaint.setColor(context.getThemeColor(R.attr.primaryTextColor))
        labelBounds.clear()
        val center = mChart.centerCircleBox
        val radius = mChart.radius
        var rotationAngle = mChart.getRotationAngle()
        val drawAngles = mChart.drawAngles
        val absoluteAngles = mChart.absoluteAngles
        val phaseX = mAnimator.phaseX
        val phaseY = mAnimator.phaseY
        val holeRadiusPercent = mChart.holeRadius / 100f
        // mOffset is the radius where inside text and icons sit. Without a hole it is 0.64 of the
        // radius. With a hole it is the middle of the ring: radius 200 and hole 50% give an offset
        // of 50, so mOffset is 150, halfway between 100 and 200.
        var labelRadiusOffset = radius / 10f * 3.6f
        val roundedRadius =(radius - mChart.holeRadius * radius / 100f) / 2f
        if(mChart.isDrawHoleEnabled) {
            labelRadiusOffset=(radius-(radius*holeRadiusPercent))/2

            // With rounded slices drawn over the hole, the labels turn by half the ring thickness
            // converted to degrees of arc on the outer circle. Radius 200 and hole 50% give
            // roundedRadius 50, and 50*360/(2π*200) is about 14.3°.
            if (!mChart.isDrawSlicesUnderHoleEnabled && mChart.isDrawRoundedSlicesEnabled) {
                val angle = roundedRadius * 360 / (Math.PI * 2 * radius)
                rotationAngle += angle.toFloat()
            }
        }
        val mOffset= radius-labelRadiusOffset

        val data = mChart.data
        val dataSets = data.dataSets
        val yValueSum = data.yValueSum
        val drawEntryLabels = mChart.isDrawEntryLabelsEnabled



        canvas.save()
        val labelLineExtraPadding = Utils.convertDpToPixel(5f)
        var angle: Float
        // j indexes drawAngles and absoluteAngles, which run across all data sets, while k
        // restarts for each set.
        var j = 0
        // result of the last outside label check; the inside labels reuse it
        var hideLine = false
        val dataSetCount = dataSets.size
        for (i in 0 until dataSetCount) {
            val dataSet = dataSets[i]
            val drawValues = dataSet.isDrawValuesEnabled
            if (!drawValues && !drawEntryLabels) continue
            val xValuePosition = dataSet.getXValuePosition()
            val yValuePosition = dataSet.getYValuePosition()
            applyValueTextStyle(dataSet)
            // This is the height of one text line plus 4dp. A label drawn under its value is
            // offset by one lineHeight, and a lone value or label by half of it.
            val lineHeight = Utils.calcTextHeight(
                mValuePaint,
                "Q"
            ) + Utils.convertDpToPixel(4f)
            val valueFormatter = dataSet.valueFormatter
            val entryCount = dataSet.entryCount
            mValueLinePaint.color = dataSet.valueLineColor
            mValueLinePaint.strokeWidth = Utils.convertDpToPixel(dataSet.valueLineWidth)
            val sliceSpace = getSliceSpace(dataSet)
            val iconsOffset = MPPointF.getInstance(dataSet.iconsOffset)
            iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
            iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)
            for (k in 0 until entryCount) {
                val entry = dataSet.getEntryForIndex(k) ?: continue
                // A slice starts at the cumulative angle where the previous slice ended, scaled by
                // the X animation phase; the first slice starts at 0.
                angle = if (j == 0) 0f else absoluteAngles[j - 1] * phaseX
                // This is the slice's mid-angle after subtracting half the slice gap converted to
                // degrees at mOffset. With rotation 270, a start of 90, a slice of 60, no gap and
                // phases of 1, it is 270 + (90 + 30) = 390.
                val innerAngle = rotationAngle + (angle + (drawAngles[j]
                        - sliceSpace / (Utils.FDEG2RAD * mOffset) / 2f) / 2f) * phaseY
                // In percent mode an entry of 30 with a y-sum of 120 becomes 25; the below-5
                // hiding test uses this value.
                var value =
                    if (mChart.isUsePercentValuesEnabled) entry.y / yValueSum * 100f else entry.y
                val formattedValue = valueFormatter.getPieLabel(value, entry)
                val entryLabel = entry.label
                val sliceXBase = cos((innerAngle * Utils.FDEG2RAD).toDouble())
                    .toFloat()
                val sliceYBase = sin((innerAngle * Utils.FDEG2RAD).toDouble())
                    .toFloat()
                val drawXOutside =
                    drawEntryLabels && xValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE
                val drawYOutside =
                    drawValues && yValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE
                val drawXInside =
                    drawEntryLabels && xValuePosition == PieDataSet.ValuePosition.INSIDE_SLICE
                val drawYInside =
                    drawValues && yValuePosition == PieDataSet.ValuePosition.INSIDE_SLICE
                if (drawXOutside || drawYOutside) {
                    val valueLinePart1OffsetPercentage =
                        dataSet.valueLinePart1OffsetPercentage / 100f
                    val valueLinePart1Length = dataSet.valueLinePart1Length
                    val valueLinePart2Length = dataSet.valueLinePart2Length
                    // The horizontal second segment is part2 length times mOffset. With variable
                    // length it is also scaled by |sin| of the mid-angle, so labels near the left
                    // and right edges (sin near 0) get short segments.
                    val valueLinePart1AngleOffset =
                        if (dataSet.isValueLineVariableLength) valueLinePart2Length * mOffset * Math.abs(
                            sin((innerAngle * Utils.FDEG2RAD).toDouble())
                        ).toFloat() else valueLinePart2Length * mOffset
                    val transformedInnerAngle: Float
                    // Despite its name this is a radius: where the leader line leaves the slice.
                    // With radius 200, a 50% hole and a part1 offset of 75%, it is 100*0.75 + 100
                    // = 175.
                    if (mChart.isDrawHoleEnabled) {
                        transformedInnerAngle =
                            (radius - radius * holeRadiusPercent) * valueLinePart1OffsetPercentage + radius * holeRadiusPercent
                    } else {
                        transformedInnerAngle = radius * valueLinePart1OffsetPercentage
                    }
                    val lineXTranslated = transformedInnerAngle * sliceXBase + center.x
                    val lineYTranslated = transformedInnerAngle * sliceYBase + center.y
                    // The line bends at (1 + part1 length) * mOffset; a part1 length of 0.3 with
                    // mOffset 150 puts the bend at radius 195.
                    val line1Radius = (1 + valueLinePart1Length) * mOffset
                    val line1XTranslated = line1Radius * sliceXBase + center.x
                    val line1YTranslated = line1Radius * sliceYBase + center.y
                    // The second point has the same y as the bend, so the second segment is always
                    // horizontal.
                    val line2YTranslated = line1Radius * sliceYBase + center.y
                    var line2XTranslated: Float
                    val labelXTranslated: Float
                    val pLeftLabel: Boolean
                    val pointLabelLine: PointF
                    val labelWidth:Float
                    // Mid-angles from 90 to 270 degrees lie on the left half, so the segment runs
                    // left and the text is right-aligned. A mid-angle of 390 gives 30 and goes
                    // right.
                    if (innerAngle % 360 >= 90 && innerAngle % 360 <= 270) {

                    line2XTranslated = line1XTranslated - valueLinePart1AngleOffset
                        mValuePaint.textAlign = Paint.Align.RIGHT
                        if (drawXOutside) valuePaint.textAlign =Paint.Align.RIGHT

                        labelXTranslated = line2XTranslated - labelLineExtraPadding
                        } else {
                        line2XTranslated = line1XTranslated + valueLinePart1AngleOffset
                        mValuePaint.textAlign = Paint.Align.LEFT
                        if (drawXOutside) valuePaint.textAlign =Paint.Align.LEFT
                        labelXTranslated = line2XTranslated + labelLineExtraPadding
                        }
                    pointLabelLine = PointF(line2XTranslated, line2YTranslated)
                        // The rectangle is anchored at the end of the line, not at the padded text
                        // position, and extends right when the line runs right (pLeftLabel true),
                        // or left otherwise.
                        labelWidth=measureLabelWidth(entryLabel ?: "",formattedValue)
                        pLeftLabel=(lineXTranslated<line2XTranslated)
                        val labelBound = computeLabelRect(pointLabelLine,pLeftLabel, labelWidth)
                        val hasIntersect =labelBounds.any{RectF.intersects(it, labelBound) }
                    // labels that overlap an earlier one or whose value is below 5 are hidden
                    hideLine=(hasIntersect || value<5f)
                    // 0x112233 as line colour draws no value lines
                    if(dataSet.valueLineColor!=0x112233 && !hideLine) {
                        // Only labels that are actually drawn record their bounds, so a hidden
                        // label never blocks later ones.
                        labelBounds.add(labelBound)
                        // draw the line point between label and slice
                        if (dataSet.isUsingSliceColorAsValueLineColor) {
                            // When this option is on, the line colour is replaced by the slice
                            // colour for this entry; otherwise the data set's line colour set
                            // before the entry loop is used.
                            mValueLinePaint.color = dataSet.getColor(k)
                        }


                        canvas.drawLine(lineXTranslated, lineYTranslated, line1XTranslated,  line1YTranslated, mValueLinePaint)
                        canvas.drawLine(line1XTranslated, line1YTranslated, line2XTranslated, line2YTranslated, mValueLinePaint)

                    }


                    // When both are shown, the value sits on the line's level and the entry label
                    // one lineHeight below it. A single item is moved down half a line instead.
                    if (drawXOutside && drawYOutside) {

                        if(!hideLine) {
                            drawValue(
                                canvas, formattedValue, labelXTranslated,
                                line2YTranslated, dataSet.getValueTextColor(k)
                            )
                            if (k < data.entryCount) {
                                drawEntryLabel(canvas, entryLabel, labelXTranslated,
                                    line2YTranslated + lineHeight)
                            }
                        }
                    } else if (drawXOutside) {

                        if(!hideLine && k < data.entryCount) drawEntryLabel(
                            canvas, entryLabel, labelXTranslated,
                            line2YTranslated + lineHeight / 2f
                        )
                    } else if (drawYOutside) {
                        if(!hideLine)drawValue(
                            canvas, formattedValue, labelXTranslated,

                            line2YTranslated + lineHeight / 2f,
                            dataSet.getValueTextColor(k)
                        )
                    }


                }
                // Inside text is centred on the slice at radius mOffset. Entry labels here use
                // valuePaint, so they keep whatever alignment was last set on it: CENTER from
                // init, or LEFT/RIGHT from an outside label.
                if (drawXInside || drawYInside) {
                    // calculate the text position
                    val x = mOffset * sliceXBase + center.x
                    val y = mOffset * sliceYBase + center.y
                    mValuePaint.textAlign = Paint.Align.CENTER
                    if (drawXInside && drawYInside) {
                        if (!hideLine) {
                            drawValue(canvas, formattedValue, x, y, dataSet.getValueTextColor(k))
                            if (k < data.entryCount && entryLabel != null) {
                                drawEntryLabel(
                                    canvas, entryLabel, x,
                                    y + lineHeight
                                )
                            }
                        }
                    } else if (drawXInside) {
                        if (!hideLine && k < data.entryCount && entryLabel != null) drawEntryLabel(
                            canvas, entryLabel, x,
                            y + lineHeight / 2f
                        )
                    } else if (drawYInside) {
                        if (!hideLine) drawValue(
                            canvas, formattedValue, x,
                            y + lineHeight / 2f, dataSet.getValueTextColor(k)
                        )
                    }
                }

                val icon = entry.icon
                // The icon sits on the mOffset circle, moved outward by iconsOffset.y, with
                // iconsOffset.x added to its y coordinate.
                if (icon != null && dataSet.isDrawIconsEnabled) {
                    val mOff = mOffset + iconsOffset.y
                    Utils.drawImage(
                        canvas,
                        icon,
                        (mOff * sliceXBase + center.x).toInt(),
                        (mOff * (sliceYBase) + center.y + iconsOffset.x).toInt(),
                        icon.intrinsicWidth,
                        icon.intrinsicHeight
                    )
                }
                j++
            }
            // iconsOffset was taken from the MPPointF pool for this data set and is returned after
            // its entries are drawn.
            MPPointF.recycleInstance(iconsOffset)
        }
        // center is returned to the point pool once, after every data set has used it.
        MPPointF.recycleInstance(center)
        canvas.restore()
    }
    /**
     * Every value is drawn in valuePaint's theme colour; the per-entry colour argument is replaced
     * before calling the base drawing.
     */
    override fun drawValue(
        c: Canvas, valueText: String, x: Float, y: Float,
        color: Int
    ) {
        super.drawValue(c, valueText, x, y, valuePaint.color)
    }
    /**
     * The label is cut with an ellipsis to fit before the nearer side: on a 1000px chart, x = 200
     * and x = 800 both allow 200px.
     */
    override fun drawEntryLabel(c: Canvas?, label: String?, x: Float, y: Float) {
        // available width is the distance from x to the nearer chart edge
        val width = (if (x < mChart.width / 2) x else mChart.width - x).toFloat()
        var ellipsizedT = TextUtils.ellipsize(label,
            valuePaint, width,
            TextUtils.TruncateAt.END)
        c?.drawText(ellipsizedT.toString(), x, y, valuePaint)
    }
    /**
     * The width is the larger of the label width plus 1 and the value width. For a 60px label and
     * a 70px value it returns 70.
     */
    private fun measureLabelWidth(pLabel:String,pVal:String):Float{
        val reusableRect = Rect()

        valuePaint.getTextBounds(pLabel, 0, pLabel.length, reusableRect)
        var labelWidth = reusableRect.width() + 1.0f
        valuePaint.getTextBounds(pVal, 0, pVal.length, reusableRect)
        labelWidth = max(labelWidth, reusableRect.width().toFloat() *1.0f)
        return labelWidth
}
    /**
     * The top uses the base value paint's text size and the bottom uses valuePaint's. At point
     * (300, 400) with pLeft true, width 80 and 10px padding, the box spans x 300 to 380 and y from
     * 400 - textSize - 10 to 400 + fontHeight + 5.
     */
    private fun computeLabelRect(pPoint:PointF,pLeft:Boolean,pWidth:Float):RectF{
        val lPadding=Utils.convertDpToPixel(5f)
        val lFontHeight=valuePaint.textSize
        val lLeft=if(pLeft) pPoint.x else pPoint.x-pWidth
        val lTop=pPoint.y-mValuePaint.textSize-lPadding
        val lRight=if(pLeft)pPoint.x+pWidth else pPoint.x
        val lBottom=pPoint.y+(lFontHeight)+(lPadding/2)
        return RectF(lLeft,lTop,lRight,lBottom)
    }
}
