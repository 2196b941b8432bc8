/*
 * Contract exposing two Renderer instances, a primary one and a secondary one, through getters.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.Renderer;

public interface MediaRendererPair {
    Renderer getPrimaryRenderer();

    Renderer getSecondaryRenderer();
}
