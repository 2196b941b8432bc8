/*
 * Wraps a click callback so it runs only once more than interval milliseconds have passed since
 * the last accepted click of any instance.
 */
package app.dialogs

import android.view.View

class DebouncedClickListener(
    private val interval: Long,
    private val callback: (v: View) -> Unit
): View.OnClickListener {
    companion object {
        // Shared by all instances, so one click debounces every listener
        private var lastTimeOnClick: Long  = 0
    }

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - lastTimeOnClick
        // A negative gap, from the clock moving back, falls outside the range and lets the click
        // through.
        if (elapsedTime in 0..interval) return
        lastTimeOnClick = currentTime
        callback(v)
    }
}
