/*
 * LoadCallback that shows a loaded Bitmap in its RequestImageView. A failure leaves the view as it
 * was.
 */
package image.loader;

import core.AdError2;

import android.graphics.Bitmap;

public final class ImageTarget implements BitmapLoader.LoadCallback {

    public final RequestImageView target;

    public ImageTarget(RequestImageView target) {
        this.target = target;
    }

    @Override
    public final void onSuccess(Bitmap bitmap) {
        target.setImageBitmap(bitmap);
    }

    @Override
    public final void onFailure(AdError2 error) {
    }
}
