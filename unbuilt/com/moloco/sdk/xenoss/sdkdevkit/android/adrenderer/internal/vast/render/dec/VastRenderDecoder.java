/*
 * A Decoder that is also an AdRendererComponent, exposing its DecoderOutput and a release call
 * that returns nothing.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import output.DecoderOutput;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRendererComponent;

public interface VastRenderDecoder extends Decoder, AdRendererComponent {
    DecoderOutput getDecoderOutput();

    void release();
}
