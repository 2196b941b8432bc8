package app.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

/**
 * Marker of a selected pie slice: a dark bubble with the slice's label and its value, formatted as
 * the chart's value texts are. The bubble is kept inside the chart.
 */
class PieMarkerView(private val chart: PieChart) : IMarker {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = Utils.convertDpToPixel(13f)
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xCC333333.toInt() }
    private val padding = Utils.convertDpToPixel(6f)
    private var lines = emptyList<String>()
    private val offset = MPPointF(0f, 0f)

    // The bubble is placed from the point itself in draw, so no further offset applies.
    override fun getOffset(): MPPointF = offset

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF = offset

    override fun refreshContent(e: Entry, highlight: Highlight) {
        val entry = e as PieEntry
        val data = chart.data
        val value = if (chart.isUsePercentValuesEnabled) entry.y / data.yValueSum * 100f else entry.y
        val formatted = data.dataSet.valueFormatter.getPieLabel(value, entry)
        lines = listOfNotNull(entry.label?.takeIf { it.isNotEmpty() }, formatted)
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val lineHeight = textPaint.fontSpacing
        val width = (lines.maxOfOrNull { textPaint.measureText(it) } ?: 0f) + padding * 2
        val height = lineHeight * lines.size + padding * 2
        // The bubble sits centred above the point, moved back inside the chart where it would leave it.
        val left = (posX - width / 2).coerceIn(0f, (chart.width - width).coerceAtLeast(0f))
        val top = (posY - height).coerceIn(0f, (chart.height - height).coerceAtLeast(0f))
        val box = RectF(left, top, left + width, top + height)
        canvas.drawRoundRect(box, padding, padding, backgroundPaint)
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, box.centerX(), top + padding + lineHeight * (i + 1) - textPaint.descent(), textPaint)
        }
    }
}
