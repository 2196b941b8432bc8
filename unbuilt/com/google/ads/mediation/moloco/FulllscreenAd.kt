/*
 * Loads a rewarded interstitial FullscreenAd, choosing the load path by whether a bid response
 * string is present.
 */
package com.google.ads.mediation.moloco

import android.app.Activity
import com.moloco.sdk.adapter.loadAd
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.FullscreenAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

fun FullscreenAd<RewardedInterstitialAdShowListener>.loadFullscreenAd(
    adUnitId: String,
    adMarkup: String?,
    displayManagerName: String,
    displayManagerVersion: String,
    adFormatType: AdFormatType,
    activity: Activity,
    loadListener: AdLoad.Listener,
    bidResponse: String?
) {
    // A null or blank bid response uses the adapter's loadAd with the ad unit and markup.
    // Otherwise the ad loads straight from the bid response.
    if (bidResponse.isNullOrBlank()) {
        loadAd(activity, adFormatType, adUnitId, adMarkup, displayManagerName, displayManagerVersion, loadListener)
    } else {
        load(bidResponse, loadListener)
    }
}
