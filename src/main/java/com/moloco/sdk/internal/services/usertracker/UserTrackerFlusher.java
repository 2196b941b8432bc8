/*
 * Kotlin suspend-style contract with a single call that flushes events.
 */
package com.moloco.sdk.internal.services.usertracker;

public interface UserTrackerFlusher {
    Object flushEvents(kotlin.coroutines.Continuation continuation);
}
