/*
 * Contract pairing a synchronous getter for the init response with a suspend-style fetch that
 * takes a string and a MediationInfo.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.Init$SDKInitResponse;
import com.moloco.sdk.publisher.MediationInfo;

public interface InitRepository {
    Init$SDKInitResponse getInitResponse();

    Object fetchInitResponse(String str, MediationInfo mediationInfo, coroutines.Continuation continuation);
}
