/*
 * Suspend-style contract that fetches init data from a string and a MediationInfo.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.publisher.MediationInfo;

public interface InitRemoteSource {
    Object fetchInit(String str, MediationInfo mediationInfo, coroutines.Continuation continuation);
}
