package com.google.ads.mediation.moloco

import com.google.android.gms.ads.AdError
import com.moloco.sdk.publisher.AdFormatType

/**
 * Return ad error of type [AdError] when Ad failed to be shown
 */
internal object FullscreenAd {
    /**
     * Uses the same code 106 as an SDK show failure; the message tells the null-object case apart.
     */
    internal fun adFailedToBeShownError(adFormatType: AdFormatType) =
        AdError(106, "${adFormatType.toTitlecase()} Ad failed to be shown, because object is null.", "com.moloco.sdk")
}
