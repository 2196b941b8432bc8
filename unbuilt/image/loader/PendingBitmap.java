/*
 * Decodes the bytes of one ResourceFetcher into a Bitmap and fans the result out to every waiting
 * LoadCallback. BitmapLoader.fetch adds callbacks and sets isActive. The entry's ListenerNotifier
 * then calls onSuccess or onError, which clear isActive, take the waiting callbacks and post a
 * BitmapPoster or ErrorPoster for each to the handler. A decoded bitmap is held only weakly, so
 * later fetches reuse it while it stays reachable.
 */
package image.loader;

import core.AdError2;
import core.AdErrorCode;
import storage.FileData;
import util.ListenerList;
import util.Result;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class PendingBitmap implements ResourceFetcher.EntryListener {
    public final ResourceFetcher entry;
    public final String url;
    public final Handler handler;
    public final Object lock;
    /**
     * While true, a read is under way, and new callbacks join listeners instead of starting
     * another read.
     */
    public boolean isActive;
    /**
     * When this is null or its referent was collected, BitmapLoader.fetch starts a fresh read.
     */
    public WeakReference<Bitmap> bitmapRef;
    public ListenerList listeners;

    public PendingBitmap(ResourceFetcher entry, String url, Handler handler) {
        this.entry = entry;
        this.url = url;
        this.handler = handler;
        this.lock = new Object();
        this.isActive = false;
        this.bitmapRef = null;
        this.listeners = new ListenerList();
    }

    @Override
    public void onError(AdError2 error) {
        ArrayList listenersToNotify;
        Object bitmapStr = this.lock;
        // Clearing isActive and swapping in an empty list in one locked step answers each callback
        // once; callbacks that arrive later start a new read.
        synchronized (bitmapStr) {
            this.isActive = false;
            listenersToNotify = this.listeners.snapshot();
            this.listeners = new ListenerList();
        }

        Iterator iterator = listenersToNotify.iterator();

        while(iterator.hasNext()) {
            BitmapLoader.LoadCallback listener = (BitmapLoader.LoadCallback)iterator.next();
            this.handler.post(new ErrorPoster(listener, error));
        }

    }
    @Override
    public void onSuccess(FileData data) {
        Result result;
        try {
            // Runs outside the lock, on the thread that called onSuccess; a null bitmap means the
            // bytes did not decode as an image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data.bytes, 0, data.length);
            if (bitmap == null) {
                String errorMessage = String.format("BitmapFactory.decodeByteArray return null: URL: %s, Size: %d.", new Object[]{this.url, data.length});
                result = Result.failure(new AdError2(AdErrorCode.BITMAP_FACTORY_DECODE_FAIL_BYTE_ARRAY_INVALID_IMAGE, errorMessage, null, null));
            } else {
                result = Result.success(bitmap);
            }
        } catch (OutOfMemoryError e) {
            String errorMessage = String.format("BitmapFactory.decodeByteArray raise OutOfMemoryError: URL: %s, Size: %d.", new Object[]{this.url, data.length});
            result = Result.failure(new AdError2(AdErrorCode.BITMAP_FACTORY_DECODE_FAIL_BYTE_ARRAY_OUT_OF_MEMORY_ERROR, errorMessage, e, null));
        }

        Iterator iterator;
        if (!result.isSuccess) {
            AdError2 error = result.error;
            ArrayList listenersToNotify;
            Object errorLock = this.lock;
            synchronized (errorLock) {
                this.isActive = false;
                listenersToNotify = this.listeners.snapshot();
                this.listeners = new ListenerList();
            }

            iterator = listenersToNotify.iterator();

            while (iterator.hasNext()) {
                BitmapLoader.LoadCallback listener = (BitmapLoader.LoadCallback) iterator.next();
                this.handler.post(new ErrorPoster(listener, error));
            }

        } else {
            ArrayList listenersToNotify;
            Object successLock = this.lock;
            synchronized(successLock) {
                this.isActive = false;
                // Set in the same locked step that clears isActive, so the next fetch sees the
                // bitmap and posts it directly.
                this.bitmapRef = new WeakReference((Bitmap)result.value);
                listenersToNotify = this.listeners.snapshot();
                this.listeners = new ListenerList();
            }

            iterator = listenersToNotify.iterator();

            while(iterator.hasNext()) {
                BitmapLoader.LoadCallback listener = (BitmapLoader.LoadCallback)iterator.next();
                this.handler.post(new BitmapPoster(listener, (Bitmap)result.value));
            }

        }
    }
}
