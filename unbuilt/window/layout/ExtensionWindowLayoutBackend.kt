/*
 * Shares one MulticastConsumer per Context across every callback registered for that Context. The
 * two maps are read and changed only while holding the lock. A consumer is registered with the
 * WindowLayoutComponent when it is created, and unregistered when it is removed from the map.
 */
package window.layout

import android.content.Context
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.layout.adapter.extensions.MulticastConsumer
import backend.WindowLayoutBackend
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import layoutinfo.WindowLayoutInfo
import util.ValueConsumer

internal class ExtensionWindowLayoutBackend(
    private val component: WindowLayoutComponent
) : WindowLayoutBackend {
    private val lock = ReentrantLock()
    private val consumersByContext = mutableMapOf<Context, MulticastConsumer>()
    /**
     * Maps each callback back to its Context, so removal can find the shared consumer from the
     * callback alone.
     */
    private val callbackContexts = mutableMapOf<ValueConsumer<WindowLayoutInfo>, Context>()

    override fun addWindowLayoutInfoListener(
        context: Context,
        executor: Executor,
        callback: ValueConsumer<WindowLayoutInfo>
    ) {
        lock.withLock {
            // If a consumer already exists for this Context, the callback is handed to it and
            // recorded; otherwise a new consumer is created, stored and registered with the
            // component.
            consumersByContext[context]?.a(callback)?.also {
                callbackContexts[callback] = context
            } ?: MulticastConsumer(context).also { consumer ->
                consumersByContext[context] = consumer
                callbackContexts[callback] = context
                consumer.a(callback)
                component.addWindowLayoutInfoListener(context, consumer)
            }
        }
    }

    override fun removeWindowLayoutInfoListener(callback: ValueConsumer<WindowLayoutInfo>) {
        lock.withLock {
            // A callback that was never added, or was already removed, returns here without
            // changing anything.
            val context = callbackContexts[callback] ?: return
            val consumer = consumersByContext[context] ?: return
            consumer.c(callback)
            callbackContexts.remove(callback)
            // When b() returns true, the consumer for this Context is dropped and unregistered, so
            // a later add for the same Context builds a new one.
            if (consumer.b()) {
                consumersByContext.remove(context)
                component.removeWindowLayoutInfoListener(consumer)
            }
        }
    }
}
