/*
 * Suspend-style contract that sends one MetricsRequest, given a callback and a Continuation.
 */
package com.moloco.sdk.acm.http;

import I8.l_2;

public interface MetricsHttpClient {

    public abstract Object send(MetricsRequest metricsRequest, l_2 callback, coroutines.Continuation continuation);
}
