/*
 * Runnable that passes the error of a failed Result to a LoadCallback's onFailure; BitmapLoader
 * posts it when an entry was already cancelled.
 */
package image.loader;

import util.Result;

public final class ResultNotifier implements Runnable {
    public final BitmapLoader.LoadCallback callback;
    public final Result result;

    public ResultNotifier(BitmapLoader.LoadCallback callback, Result errorNullableBitmapLoader) {
        this.callback = callback;
        this.result = errorNullableBitmapLoader;
    }

    @Override
    public final void run() {
        this.callback.onFailure(this.result.error);
    }
}
