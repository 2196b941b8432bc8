/*
 * Bridges a Moloco interstitial to the Google Mobile Ads mediation interstitial interface in two
 * phases. loadAd builds a load listener and passes it, with the unit ID, markup and version
 * details, to loadFullscreenAd. On success it keeps the ad and the show callback that AdMob
 * returns. showAd later uses both, attaching a listener that forwards impression, open, close,
 * show-failure and click events. Calls must come in that order: showAd relies on showCallback
 * having been set by a successful load. After destroy, showAd reports a failure instead of
 * showing.
 */
package com.google.ads.mediation.moloco

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

/**
 * Adapter of the Moloco Interstitial Ad for the AdMob SDK.
 */
internal class AdmobInterstitialAdAdapter(
    private val logger: AdapterLogger,
    private val sessionId: String?,
    private val displayManagerName: String,
    private val displayManagerVersion: String,
    private val mediationType: MediationType,
) : MediationInterstitialAd {
    /**
     * Non-null only between a successful load and destroy; showAd checks it before showing.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Assigned only in onAdLoadSuccess, so reading it before a successful load throws, as lateinit
     * does.
     */
    private lateinit var showCallback: MediationInterstitialAdCallback

    private val adFormatType = AdFormatType.INTERSTITIAL

    /**
     * A new listener is built on each show and is bound to the callback passed in.
     */
    private fun createAdShowListener(
        adFormatType: AdFormatType,
        callback: MediationInterstitialAdCallback,
    ): InterstitialAdShowListener =
        object : InterstitialAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                // The impression is reported before the ad is signalled as opened.
                callback.reportAdImpression()
                callback.onAdOpened()
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                callback.onAdClosed()
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                // Show failures become an AdError with a fixed code, message and domain; the
                // details of molocoAdError are not passed on.
                callback.onAdFailedToShow(
                    AdError(106, "${adFormatType.toTitlecase()} Ad failed to be shown", "com.moloco.sdk"),
                )
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                callback.reportAdClicked()
            }
        }

    /** Destroys an ad. */
    fun destroy() {
        interstitialAd?.destroy()
        interstitialAd = null
    }

    /** Shows an ad. */
    override fun showAd(context: Context) {
        // Handles an ad that was never loaded or was already destroyed: the failure goes through
        // showCallback and nothing is shown.
        if (interstitialAd == null) {
            MolocoLogger.adapter(
                logger.TAG,
                logger.isDebugBuild,
                "${adFormatType.toTitlecase()} Interstitial object is null, so cannot show it",
            )

            showCallback.onAdFailedToShow(FullscreenAd.adFailedToBeShownError(adFormatType))
            return
        }

        interstitialAd?.show(createAdShowListener(adFormatType, showCallback))
    }

    fun loadAd(
        ad: InterstitialAd,
        adUnitId: String,
        context: Context,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
        adMarkup: String?,
        bidToken: String = "",
    ) {
        val listener =
            object : AdLoad.Listener {
                override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")

                    // Both values set here are the ones showAd later reads.
                    interstitialAd = ad
                    showCallback = callback.onSuccess(this@AdmobInterstitialAdAdapter)
                }

                override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                    // All Moloco load errors are mapped to the same no-fill error.
                    callback.onFailure(AdmobAdapter.adErrorNoFill)
                }
            }

        // The markup, bid token and request details are forwarded by position, so their order must
        // match loadFullscreenAd's parameters.
        loadFullscreenAd(
            ad,
            adUnitId,
            sessionId,
            displayManagerName,
            displayManagerVersion,
            adFormatType,
            context,
            listener,
            adMarkup,
            bidToken,
            mediationType,
        )
    }
}
