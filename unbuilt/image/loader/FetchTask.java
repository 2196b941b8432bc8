/*
 * Readies a ResourceFetcher for readers. Unless the entry is already cancelled, it writes an empty
 * file under the entry's source name, marks the entry persistent, calls the ReadyListener's
 * onReady, and posts a ListenerNotifier if anyone registered meanwhile. A failed write goes to the
 * listener's onError instead.
 */
package image.loader;

import core.AdError2;
import core.AdErrorCode;
import storage.DiskFileStore;
import storage.StoredFile;
import util.Result;

public final class FetchTask implements Runnable {
    public final ResourceFetcher entry;
    public final ResourceFetcher.ReadyListener listener;

    public FetchTask(ResourceFetcher entry, ResourceFetcher.ReadyListener listener) {
        this.entry = entry;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Result sourceResult;
        synchronized(this.entry.lock) {
            if (this.entry.isCancelled) {
                this.listener.onError(new AdError2(AdErrorCode.CACHE_ENTRY_CANCELLED_BEFORE_FETCH));
                return;
            }
        }

        StoredFile sourceFile = (StoredFile) this.entry.sourceCache;
        sourceResult = ((DiskFileStore) sourceFile.store).write(sourceFile.name, new byte[0]);
        if (!sourceResult.isSuccess) {
            this.listener.onError(sourceResult.error);
        } else {
            boolean hasListeners;
            Object entryLock = this.entry.lock;
            synchronized(entryLock) {
                // Read together with the isPersistent write under one lock, which matches the
                // check in BitmapLoader.fetch, so a waiting listener is never missed by both
                // sides.
                hasListeners = !this.entry.listeners.isEmpty();
                this.entry.isPersistent = true;
            }

            this.listener.onReady();
            if (hasListeners) {
                this.entry.handler.post(new ListenerNotifier(this.entry));
            }

        }
    }
}
