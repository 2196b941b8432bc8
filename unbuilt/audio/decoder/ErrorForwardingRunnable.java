/*
 * Runs the given callback with the controller's RequestSlot and turns any Throwable it throws into
 * an uncaught-exception error reported to the controller's MoviePlayer listener, so the failure
 * does not propagate out of run.
 */
package audio.decoder;

import common.Callback;
import core.AdError2;
import core.AdErrorCode;
import player.MoviePlayer;

public final class ErrorForwardingRunnable implements Runnable {
    public final Callback callback;
    public final RendererController controller;

    public ErrorForwardingRunnable(RendererController rendererController, ReadyCallback readyCallback) {
        this.controller = rendererController;
        this.callback = readyCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.callback.accept(this.controller.sink);
        } catch (Throwable th) {
            ((MoviePlayer) this.controller.listener).onError(new AdError2(AdErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_AUDIO_PLAYER_UNCAUGHT_EXCEPTION, null, th, null));
        }
    }
}
