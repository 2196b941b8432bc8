/*
 * Loads a Moloco native ad for AdMob mediation and exposes it through a UnifiedNativeAdMapper.
 * load requests an ad by unit ID, using the ad's ORTB native requirements, or loads markup when
 * markup is present. On success it keeps the ad and wraps it in MolocoToAdmobNativeAdMapper. It
 * passes the mapper to the load callback and installs an interaction listener that reports clicks
 * to the returned callback. This class implements no AdMob interface itself; the mapper is what
 * the callback receives.
 */
package com.google.ads.mediation.moloco

import android.content.Context
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.loadAd
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.NativeAdForMediation

/**
 * Adapter of the Moloco Native Ad for the AdMob SDK.
 */
class AdmobNativeAdAdapter(
    private val logger: AdapterLogger,
    private val sessionId: String?,
    private val displayManagerName: String,
    private val displayManagerVersion: String,
    private val mediationType: MediationType,
) {
    /**
     * Set on load success so that destroy can release it, and cleared again by destroy.
     */
    private var nativeAd: NativeAdForMediation? = null

    /** Destroys an ad. */
    fun destroy() {
        nativeAd?.destroy()
        nativeAd = null
    }

    /** Load a [NativeAdForMediation]. */
    fun load(
        adLoader: NativeAdForMediation,
        adFormatType: AdFormatType,
        adUnitId: String,
        context: Context,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>,
        adMarkup: String?,
        bidToken: String = "",
    ) {
        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} $adUnitId")
        val listener =
            object : AdLoad.Listener {
                override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")

                    nativeAd = adLoader
                    val mapper = MolocoToAdmobNativeAdMapper(context, adLoader)
                    // The callback returned here is the only channel through which clicks are
                    // reported.
                    val adCallback = callback.onSuccess(mapper)
                    adLoader.interactionListener =
                        object : NativeAdForMediation.InteractionListener {
                            // General clicks are reported to AdMob; impression events have an
                            // empty body and are not forwarded.
                            override fun onGeneralClickHandled() {
                                adCallback.reportAdClicked()
                            }

                            override fun onImpressionHandled() {
                            }
                        }
                }

                override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
                    // Every load error reaches AdMob as the shared no-fill error.
                    callback.onFailure(AdmobAdapter.adErrorNoFill)
                }
            }

        // Unlike the banner's null check, blank markup also falls back to a request by unit ID.
        // For example, "" or "  " takes this branch rather than load.
        if (adMarkup.isNullOrBlank()) {
            adLoader.loadAd(
                context,
                adFormatType,
                adUnitId,
                sessionId,
                displayManagerName,
                displayManagerVersion,
                listener,
                adLoader.nativeAdOrtbRequestRequirements,
                mediationType,
                bidToken,
            )
        } else {
            adLoader.load(adMarkup, listener)
        }
    }
}
