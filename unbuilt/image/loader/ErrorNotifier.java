/*
 * Runnable that tells a LoadCallback its resource had no cache entry, reporting
 * BITMAP_DECODER_LOCAL_CACHE_FILE_NOT_FOUND through onFailure.
 */
package image.loader;

import core.AdError2;
import core.AdErrorCode;

public final class ErrorNotifier implements Runnable {
    public final BitmapLoader.LoadCallback callback;

    public ErrorNotifier(BitmapLoader.LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onFailure(new AdError2(AdErrorCode.BITMAP_DECODER_LOCAL_CACHE_FILE_NOT_FOUND));
    }
}
