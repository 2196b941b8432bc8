/*
 * Kotlin suspend-style contract that makes one request from a string argument.
 */
package com.moloco.sdk.internal.ortb;

public interface OrtbClient {
    Object request(String str, kotlin.coroutines.Continuation continuation);
}
