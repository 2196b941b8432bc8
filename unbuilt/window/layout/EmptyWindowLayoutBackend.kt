/*
 * Acts as a layout backend with nothing to report. Each listener that is added receives one
 * WindowLayoutInfo with an empty feature list, delivered on the given executor. Removing a
 * listener does nothing, because no listener is kept.
 */
package window.layout

import android.content.Context
import backend.WindowLayoutBackend
import java.util.concurrent.Executor
import layoutinfo.WindowLayoutInfo
import util.ValueConsumer

internal class EmptyWindowLayoutBackend : WindowLayoutBackend {

    private fun emitEmptyInfo(callback: ValueConsumer<WindowLayoutInfo>) {
        callback.accept(WindowLayoutInfo(emptyList()))
    }

    override fun addWindowLayoutInfoListener(
        context: Context,
        executor: Executor,
        callback: ValueConsumer<WindowLayoutInfo>
    ) {
        executor.execute { emitEmptyInfo(callback) }
    }

    override fun removeWindowLayoutInfoListener(callback: ValueConsumer<WindowLayoutInfo>) = Unit
}
