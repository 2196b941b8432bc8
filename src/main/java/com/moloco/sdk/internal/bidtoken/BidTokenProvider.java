/*
 * Kotlin suspend-style contract that generates a token from one string.
 */
package com.moloco.sdk.internal.bidtoken;

public interface BidTokenProvider {
    Object generateToken(String str, kotlin.coroutines.Continuation continuation);
}
