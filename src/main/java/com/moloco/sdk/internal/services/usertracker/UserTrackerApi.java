/*
 * Kotlin suspend-style contract for tracking a string event and for flushing pending events.
 */
package com.moloco.sdk.internal.services.usertracker;

public interface UserTrackerApi {
    Object flushPending(kotlin.coroutines.Continuation continuation);

    Object trackEvent(String str, kotlin.coroutines.Continuation continuation);
}
