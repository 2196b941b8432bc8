/*
 * Turns an AdResource into a decoded Bitmap for a LoadCallback. fetch finds the resource's
 * ResourceFetcher in the CacheSnapshot and that entry's one shared PendingBitmap. It then reuses a
 * still-reachable bitmap, joins a decode already running, or registers the PendingBitmap on the
 * entry so a ListenerNotifier hands it the disk bytes. Every outcome reaches the callback through
 * a posted Runnable, never as a direct call inside fetch.
 */
package image.loader;

import ad.AdResource;
import core.AdError2;
import core.AdErrorCode;
import util.Result;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public final class BitmapLoader {

    public final CacheSnapshot cache;

    /**
     * Bound to the main Looper, so everything posted through it, including posts by a
     * PendingBitmap created here, runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapLoader(CacheSnapshot cache) {
        this.cache = cache;
    }

    public final RequestImageView load(Context context, AdResource r) {
        RequestImageView view = new RequestImageView(context, this, r);
        view.loader.fetch(view.request, new ImageTarget(view));
        return view;
    }

    public final void fetch(AdResource request, BitmapLoader.LoadCallback callback) {
        ResourceFetcher entry = this.cache.get(request);
        // An unknown resource is reported as a not-found failure.
        if (entry == null) {
            mainHandler.post(new ErrorNotifier(callback));
        } else {
            String url = request.url;

            Handler handler = this.mainHandler;
            Result getBitmap;
            synchronized (entry.lock) {
                if (entry.isCancelled) {
                    getBitmap = Result.failure(new AdError2(AdErrorCode.CACHE_ENTRY_CANCELLED_BEFORE_BITMAP_LOAD));
                } else {
                    // Created once per entry under its lock, so all callers for that entry share
                    // one decode and one cached bitmap.
                    if (entry.fetcher == null) {
                        entry.fetcher = new PendingBitmap(entry, url, handler);
                    }
                    getBitmap = Result.success(entry.fetcher);
                }
            }

            Bitmap needFetch;
            if (!getBitmap.isSuccess) {
                mainHandler.post(new ResultNotifier(callback, getBitmap));
            } else {
                PendingBitmap fetcher = (PendingBitmap) getBitmap.value;
                Object fetcherLock = fetcher.lock;
                synchronized (fetcherLock) {
                    // A read is already running, so this callback just waits in the list and is
                    // answered when that read ends.
                    if (fetcher.isActive) {
                        fetcher.listeners.add(callback);
                        return;
                    }

                    needFetch = fetcher.bitmapRef != null ? (Bitmap) fetcher.bitmapRef.get() : null;
                    if (needFetch == null) {
                        fetcher.listeners.add(callback);
                        fetcher.bitmapRef = null;
                        fetcher.isActive = true;
                    }
                }

                if (needFetch != null) {
                    fetcher.handler.post(new BitmapPoster(callback, needFetch));
                } else {
                    ResourceFetcher entry2 = fetcher.entry;
                    Object entryLock = entry2.lock;
                    synchronized (entryLock) {
                        entry2.listeners.add(fetcher);
                        // This check and FetchTask's isPersistent update use the same lock, so
                        // either this call sees the entry persisted and posts the notifier, or
                        // FetchTask sees the listener and posts it.
                        if (!entry2.isPersistent && !entry2.isCancelled) {
                            return;
                        }
                    }

                    entry2.handler.post(new ListenerNotifier(entry2));
                }
            }
        }
    }

    public interface LoadCallback {
        void onSuccess(Bitmap bitmap); void onFailure(AdError2 error);
    }
}
