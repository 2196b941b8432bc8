/*
 * Runnable that delivers a given AdError2 to a LoadCallback's onFailure, letting PendingBitmap
 * report errors through its Handler.
 */
package image.loader;

import core.AdError2;

public final class ErrorPoster implements Runnable {
    public final BitmapLoader.LoadCallback callback;
    public final AdError2 error;

    public ErrorPoster(BitmapLoader.LoadCallback callback, AdError2 error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        this.callback.onFailure(this.error);
    }
}
