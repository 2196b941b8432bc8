/*
 * Finishes cancelling a ResourceFetcher after ShowCache.pruneUnused has set its cancel flag. It
 * closes the entry's last live CacheWriter, deletes the entry's disk and source files, and fails
 * every listener still waiting on the entry with a cleanup-cancellation error.
 */
package image.loader;

import support.ExceptionHandler;

import core.AdError2;
import core.AdErrorCode;
import storage.CacheWriter;
import storage.DiskFileStore;
import storage.StoredFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CleanupTask implements Runnable {
    public final ResourceFetcher entry;

    public CleanupTask(ResourceFetcher entry) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        List listeners;
        CacheWriter writer;
        // The listener list is swapped for a new one under the lock, so listeners added after this
        // point are not in this batch.
        synchronized(this.entry.lock) {
            listeners = this.entry.listeners;
            this.entry.listeners = new ArrayList();
            writer = this.entry.cacheRef != null ? (CacheWriter)this.entry.cacheRef.get() : null;
        }

        if (writer != null && !writer.closed) {
            // The writer is marked closed before its stream is closed, so a second cleanup skips
            // it. A failing close is passed to ExceptionHandler, and the stream is still dropped
            // so deletion goes ahead.
            writer.closed = true;
            if (writer.outputStream != null) {
                try {
                    writer.outputStream.close();
                } catch (IOException e) {
                    writer.reporter.getClass();
                    ExceptionHandler.handle(e);
                }

                writer.outputStream = null;
            }
        }

        StoredFile diskFile = (StoredFile) this.entry.diskCache;
        ((DiskFileStore) diskFile.store).delete(diskFile.name);
        StoredFile sourceFile = (StoredFile) this.entry.sourceCache;
        ((DiskFileStore) sourceFile.store).delete(sourceFile.name);

        Iterator iterator = listeners.iterator();

        while(iterator.hasNext()) {
            ResourceFetcher.EntryListener listener = (ResourceFetcher.EntryListener)iterator.next();
            listener.onError(new AdError2(AdErrorCode.CACHE_ENTRY_CANCELLED_ON_CLEANUP));
        }
    }
}
