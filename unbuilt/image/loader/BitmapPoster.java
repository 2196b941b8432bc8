/*
 * Runnable that hands an already decoded Bitmap to a LoadCallback's onSuccess, on the thread of
 * the Handler it is posted to.
 */
package image.loader;

import android.graphics.Bitmap;

public final class BitmapPoster implements Runnable {
    public final BitmapLoader.LoadCallback callback;
    public final Bitmap bitmap;

    public BitmapPoster(BitmapLoader.LoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        this.callback.onSuccess(this.bitmap);
    }
}
