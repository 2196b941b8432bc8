/*
 * Adapts a Moloco rewarded interstitial ad to AdMob's mediated rewarded ad interface. load hands
 * the SDK ad object and a load listener to loadFullscreenAd. On success the ad is kept, and
 * AdMob's load callback returns the MediationRewardedAdCallback that is stored for show events.
 * showAd then displays the kept ad with a listener that forwards each SDK show event to that
 * callback. If no ad is kept, for example after a failed load or after destroy, showAd reports a
 * show failure instead.
 */
package com.google.ads.mediation.moloco

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

/**
 * Wrapper class for the [RewardedInterstitialAd] used to be able to use the SDKs Ad APIs and
 * convert them to AdMob mediation APIs.
 */
internal class AdmobRewardedAdAdapter(
    private val logger: AdapterLogger,
    private val appId: String?,
    private val displayManagerName: String,
    private val displayManagerVersion: String,
    private val mediationType: MediationType
) : MediationRewardedAd {
    /**
     * Fixed format passed to the SDK load call and used as the title prefix in log and error
     * messages.
     */
    private val adFormatType = AdFormatType.REWARDED
    /**
     * Set only when a load succeeds, so a null value here sends showAd down its failure branch.
     */
    private var rewardedAd: RewardedInterstitialAd? = null
    /**
     * Assigned only in onAdLoadSuccess, so showAd expects a successful load to have happened
     * first.
     */
    private lateinit var showCallback: MediationRewardedAdCallback

    /**
     * Creates a [com.moloco.sdk.publisher.RewardedInterstitialAdShowListener] for this instance.
     */
    @Suppress("DEPRECATION")
    private fun createAdShowListener(
        adFormatType: AdFormatType,
        callback: MediationRewardedAdCallback
    ): RewardedInterstitialAdShowListener {
        // Each SDK show event maps to one or two AdMob callback calls, and all of them go to the
        // callback captured when the listener is built.
        return object : RewardedInterstitialAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                // The impression is reported before onAdOpened, so AdMob records it as soon as the
                // SDK confirms the ad is showing.
                callback.reportAdImpression()
                callback.onAdOpened()
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                // The Moloco error is not passed on; AdMob always receives the same fixed AdError
                // in the com.moloco.sdk domain.
                callback.onAdFailedToShow(
                    AdError(106, "${adFormatType.toTitlecase()} Ad failed to be shown", "com.moloco.sdk")
                )
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                callback.reportAdClicked()
            }

            override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                callback.onVideoStart()
            }

            override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                callback.onVideoComplete()
            }

            override fun onUserRewarded(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                // The SDK event carries no reward data here, so AdMob's stock reward item is
                // granted.
                callback.onUserEarnedReward(RewardItem.DEFAULT_REWARD)
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                callback.onAdClosed()
            }
        }
    }

    /**
     * Destroys the [RewardedInterstitialAd] instance and frees up the resources.
     */
    fun destroy() {
        // The reference is cleared after destroying, so a later showAd reports a failure instead
        // of showing a released ad.
        rewardedAd?.destroy()
        rewardedAd = null
    }

    /**
     * Loads the [RewardedInterstitialAd] from the bid response when one is given, otherwise
     * makes an ad request through the SDK.
     */
    fun load(
        ad: RewardedInterstitialAd,
        adUnitId: String,
        context: Context,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>,
        bidResponse: String?,
        bidToken: String = ""
    ) {
        // The listener captures the ad and AdMob's callback, so the adapter only commits to the ad
        // once the SDK reports success.
        val listener = object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                rewardedAd = ad
                // onSuccess hands back the callback that the show listener later reports events
                // to.
                showCallback = callback.onSuccess(this@AdmobRewardedAdAdapter)
            }

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                // Every load failure reaches AdMob as the same no-fill error, whatever the SDK's
                // cause.
                callback.onFailure(AdmobAdapter.adErrorNoFill)
            }
        }

        // Whether the bid response or a fresh ad request is used is decided in the extension
        // function; bidToken is empty unless the caller supplies one.
        ad.loadFullscreenAd(
            adUnitId = adUnitId,
            appId = appId,
            displayManagerName = displayManagerName,
            displayManagerVersion = displayManagerVersion,
            adFormatType = adFormatType,
            context = context,
            loadListener = listener,
            bidResponse = bidResponse,
            bidToken = bidToken,
            mediationType = mediationType
        )
    }

    override fun showAd(context: Context) {
        rewardedAd?.let {
            it.show(createAdShowListener(adFormatType, showCallback))
        } ?: run {
            MolocoLogger.adapter(
                logger.TAG,
                logger.isDebugBuild,
                "${adFormatType.toTitlecase()} Rewarded object is null, so cannot show it"
            )
            // This reuses the shared null-object show error rather than the error built in
            // onAdShowFailed.
            showCallback.onAdFailedToShow(FullscreenAd.adFailedToBeShownError(adFormatType))
        }
    }
}
