/*
 * Compose helper that builds a mute button with MuteButtonKt.defaultMuteButton. It passes the
 * SDK's muted and unmuted resources and a color from Color.Companion. The work sits between
 * composer.u and composer.M, and u receives the same key as the trace start. Trace start and end
 * events are emitted only while ComposerKt reports that a trace is in progress.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import runtime.Composer;
import runtime.ComposerKt;

import I8.u_2;

import graphics.Color;

import com.moloco.sdk.SdkResources;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.MuteButtonKt;

public abstract class NativeVideoMuteButtonKt {

    public static final u_2 nativeVideoMuteButton(Composer composer, int changed) {
        composer.u(-314360066);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-314360066, changed, -1, "com.moloco.sdk.internal.publisher.nativead.ui.nativeVideoMuteButton (NativeVideoMuteButton.kt:11)");
        }
        long color = Color.Companion.g();
        u_2 muteButton = MuteButtonKt.defaultMuteButton(0L, 0L, null, 0L, S.a_2.a.c(), null, color, p0.c_2.c(SdkResources.muted, composer, 0), p0.c_2.c(SdkResources.unmuted, composer, 0), null, composer, 152592384, 559);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.M();
        return muteButton;
    }
}
