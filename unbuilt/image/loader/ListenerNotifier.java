/*
 * Delivers a ResourceFetcher's data to every listener waiting on it. A cancelled entry fails them
 * all; otherwise the disk file is read once and the same FileData, or the same read error, goes to
 * each listener.
 */
package image.loader;

import core.AdError2;
import core.AdErrorCode;
import storage.DiskFileStore;
import storage.FileData;
import storage.StoredFile;
import util.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListenerNotifier implements Runnable {
    public final ResourceFetcher entry;

    public ListenerNotifier(ResourceFetcher entry) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        List originList;
        boolean isCancelled;
        synchronized(this.entry.lock) {
            originList = this.entry.listeners;
            isCancelled = this.entry.isCancelled;
            // An empty list means another notifier already drained it, so repeated posts from
            // BitmapLoader and FetchTask do nothing.
            if (originList.isEmpty()) {
                return;
            }

            // Swapping in a new list under the lock means each listener is notified once;
            // listeners added afterwards wait for a later post.
            this.entry.listeners = new ArrayList();
        }

        Iterator iterator;
        ResourceFetcher.EntryListener listener;
        // Listeners are called outside the lock, so their work does not hold up threads waiting on
        // the entry.
        if (isCancelled) {
            iterator = originList.iterator();

            while(iterator.hasNext()) {
                listener = (ResourceFetcher.EntryListener)iterator.next();
                listener.onError(new AdError2(AdErrorCode.CACHE_ENTRY_CANCELLED_BEFORE_NOTIFY));
            }

        } else {
            StoredFile diskFile = (StoredFile) this.entry.diskCache;
            Result result = ((DiskFileStore) diskFile.store).read(diskFile.name);
            if (result.isSuccess) {
                iterator = originList.iterator();

                while(iterator.hasNext()) {
                    listener = (ResourceFetcher.EntryListener)iterator.next();
                    listener.onSuccess((FileData)result.value);
                }
            } else {
                iterator = originList.iterator();

                while(iterator.hasNext()) {
                    listener = (ResourceFetcher.EntryListener)iterator.next();
                    listener.onError(result.error);
                }
            }

        }
    }
}
