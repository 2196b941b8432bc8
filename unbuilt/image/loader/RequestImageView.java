/*
 * View made by BitmapLoader.load that keeps the loader and AdResource it was created with, and is
 * the target its loaded bitmap is set on.
 */
package image.loader;

import ad.AdResource;

import android.content.Context;

import androidx.appcompat.widget.q_2;

public final class RequestImageView extends q_2 {

    public final BitmapLoader loader;

    public final AdResource request;

    public RequestImageView(Context context, BitmapLoader loader, AdResource request) {
        super(context);
        this.loader = loader;
        this.request = request;
    }
}
