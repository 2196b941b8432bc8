package app.dialogs

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * For axis labels the second argument is null. For bar labels the first is 0 and the second is the
 * entry's x, the bar's index.
 */
class AxisValueFormatter(
	// 引数は (軸の値, バーエントリの x)
	private val callback: (Float, Float?) -> String
) : ValueFormatter() {
	override fun getFormattedValue(value: Float, axis: AxisBase?): String {
		return callback(value, null)
	}

	override fun getBarLabel(barEntry: BarEntry?): String {
		return callback(0f, barEntry?.x)
	}
}
