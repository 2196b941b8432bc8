/*
 * Chooses between the SDK's two load paths for a fullscreen ad, and reports the result through the
 * same load listener either way.
 */
package com.google.ads.mediation.moloco

import android.content.Context

import com.moloco.sdk.adapter.loadAd
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

/**
 * Loads the ad from the bid response when one is given, otherwise makes an ad request through the SDK.
 */
internal fun com.moloco.sdk.publisher.FullscreenAd<in RewardedInterstitialAdShowListener>.loadFullscreenAd(
    adUnitId: String,
    appId: String?,
    displayManagerName: String,
    displayManagerVersion: String,
    adFormatType: AdFormatType,
    context: Context,
    loadListener: AdLoad.Listener,
    bidResponse: String?,
    bidToken: String,
    mediationType: MediationType
) {
    // A null, empty or whitespace-only response such as "  " takes the request path, which uses
    // the bid token and mediation type. Any other response is loaded directly, and those values
    // are not used.
    if (bidResponse.isNullOrBlank()) {
        this.loadAd(
            context = context,
            adFormat = adFormatType,
            adUnitId = adUnitId,
            appId = appId,
            displayManagerName = displayManagerName,
            displayManagerVersion = displayManagerVersion,
            loadListener = loadListener,
            bidToken = bidToken,
            mediationType = mediationType
        )
    } else {
        this.load(bidResponse = bidResponse, loadListener = loadListener)
    }
}
