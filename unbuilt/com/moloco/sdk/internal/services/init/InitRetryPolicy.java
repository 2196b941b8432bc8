package com.moloco.sdk.internal.services.init;

import http.HttpStatusCode;

public abstract class InitRetryPolicy {
    // Retries on the two listed status codes and on anything outside the 4xx range
    public static final boolean shouldRetryStatus(int statusCode) {
        // Example: 500, 302 or 200 returns true; a 4xx code other than the two listed returns
        // false.
        return statusCode == HttpStatusCode.Companion.U().h0() || statusCode == HttpStatusCode.Companion.K().h0() || !(400 <= statusCode && statusCode < 500);
    }
}
