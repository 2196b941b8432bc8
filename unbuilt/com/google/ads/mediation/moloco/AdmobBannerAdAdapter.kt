/*
 * Bridges a Moloco banner into the Google Mobile Ads mediation banner interface. loadAndShow
 * either requests an ad by unit ID through the loadAd extension or loads supplied markup directly.
 * On success it stores the banner, hands this adapter to the load callback, and wires the returned
 * per-ad callback into a show listener that reports impressions and clicks. getView then wraps the
 * stored banner in a 320 by 50 container, so it depends on a prior successful load. destroy
 * releases the banner and clears the reference.
 */
package com.google.ads.mediation.moloco

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.loadAd
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

/**
 * Adapter of the Moloco Banner for the AdMob SDK.
 */
class AdmobBannerAdAdapter(
    private val logger: AdapterLogger,
    private val sessionId: String?,
    private val displayManagerName: String,
    private val displayManagerVersion: String,
    private val mediationType: MediationType,
) :
    MediationBannerAd {
    /**
     * Assigned only in onAdLoadSuccess and cleared by destroy; getView needs it to be non-null.
     */
    private var banner: Banner? = null

    private val adFormatType = AdFormatType.BANNER

    /**
     * Only show success and clicks are forwarded to the AdMob callback; show failure and hidden
     * events have empty bodies.
     */
    private fun createAdViewAdShowListener(
        adFormatType: AdFormatType,
        callback: MediationBannerAdCallback,
    ): BannerAdShowListener =
        object : BannerAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                // Notify the Google Mobile Ads SDK that the ad has been shown successfully.
                callback.reportAdImpression()
                callback.onAdOpened()
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                // Notify the Google Mobile Ads SDK that the ad has been clicked.
                callback.reportAdClicked()
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
            }
        }

    /** Destroys an ad. */
    fun destroy() {
        // The Moloco banner is destroyed before the reference is dropped, and a second call does
        // nothing because the reference is already null.
        banner?.destroy()
        banner = null
    }

    /**
     * Returns the [View].
     *
     * @return the [View].
     */
    override fun getView(): View {
        // Throws if no ad has loaded yet or destroy has already run, since banner is null in both
        // cases.
        val bannerView = banner!!
        // The wrapper uses the banner's own context and a 320 by 50 size passed through dpToPx,
        // then holds the banner as its only child.
        return FrameLayout(bannerView.context).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    dpToPx(320),
                    dpToPx(50),
                )
            addView(bannerView)
        }
    }

    /** Loads an ad. */
    fun loadAndShow(
        adLoader: Banner,
        adUnitId: String,
        context: Context,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        adMarkup: String?,
        bidToken: String = "",
    ) {
        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} $adUnitId")
        val listener =
            object : AdLoad.Listener {
                override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")

                    // The banner is stored before onSuccess hands this adapter out, so getView can
                    // find it from then on.
                    banner = adLoader
                    val adCallback = callback.onSuccess(this@AdmobBannerAdAdapter)
                    // The show listener is attached only after onSuccess has returned the per-ad
                    // callback that it reports to.
                    adLoader.adShowListener = createAdViewAdShowListener(adFormatType, adCallback)
                }

                override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                    // Every Moloco load error reaches AdMob as the same no-fill error, whatever
                    // molocoAdError contains.
                    callback.onFailure(AdmobAdapter.adErrorNoFill)
                }
            }

        // Only a null adMarkup triggers a request by unit ID with session, version and bid-token
        // details. Any non-null markup, even an empty string, goes to load, and those other
        // parameters are unused.
        when (adMarkup) {
            null -> {
                adLoader.loadAd(
                    context = context,
                    adFormatType = adFormatType,
                    adUnitId = adUnitId,
                    sessionId = sessionId,
                    gmaSdkVersion = displayManagerName,
                    adapterVersion = displayManagerVersion,
                    listener = listener,
                    mediationType = mediationType,
                    bidToken = bidToken,
                )
            }

            else -> adLoader.load(adMarkup, listener)
        }
    }
}
