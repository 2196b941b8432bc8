/*
 * Kotlin suspend-style contract for capturing a crash, taking no other arguments.
 */
package com.moloco.sdk.internal.error.crash;

public interface CrashReporter {
    Object captureCrash(kotlin.coroutines.Continuation continuation);
}
