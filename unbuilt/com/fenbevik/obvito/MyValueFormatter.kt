/*
 * Sends both MPAndroidChart axis labels and bar labels through a single lambda.
 */
package com.fenbevik.obvito

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class MyValueFormatter(val callback: (value: Float?, x: Float?) -> String) : ValueFormatter() {

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // Axis labels pass x as null.
        return callback(value, null)
    }

    override fun getBarLabel(barEntry: BarEntry?): String {
        // Bar labels pass 0f as the value and the entry's x, or null when there is no entry.
        return callback(0f, barEntry?.x)
    }

}
