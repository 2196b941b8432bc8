/*
 * Models one cached resource backed by two StoredFile objects, a disk file with its data and a
 * source file, plus the Handler its work is posted to. Each file method checks isCancelled under
 * the lock and fails with its own cancellation code, then does its I/O outside the lock.
 * ShowCache.pruneUnused sets the flag, and CleanupTask deletes both files. Identity is the disk
 * file name.
 */
package image.loader;

import support.Strings;

import core.AdError2;
import core.AdErrorCode;
import media.cache.CacheReader;
import storage.CacheFile;
import storage.CacheFileReader;
import storage.CacheWriter;
import storage.DiskFileStore;
import storage.FileData;
import storage.StoredFile;
import storage.WriterTask;
import util.OpenResult;
import util.Result;

import android.os.Handler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ResourceFetcher {

    public final Object lock;
    public final CacheFile diskCache;
    public final Handler handler;
    public final CacheFile sourceCache;

    /**
     * Once set, cachedLength, openReader, openWriter and open fail with their cancellation codes,
     * and isAvailable returns false.
     */
    public boolean isCancelled;

    /**
     * Given at construction or set by FetchTask. Until it is true, BitmapLoader.fetch leaves its
     * listener waiting rather than posting a ListenerNotifier.
     */
    public boolean isPersistent;

    /**
     * EntryListeners waiting for the disk data; whoever drains it installs a new list instead of
     * clearing this one.
     */
    public List listeners;

    /**
     * Created lazily by BitmapLoader.fetch under the lock, so one PendingBitmap serves every load
     * of this entry.
     */
    public PendingBitmap fetcher;

    /**
     * Weak reference to the last writer from openWriter, read by openReader and CleanupTask
     * without keeping the writer alive.
     */
    public WeakReference cacheRef;

    public ResourceFetcher(Handler handler, StoredFile diskCache, StoredFile sourceCache, boolean persistent) {
        this.lock = new Object();
        this.isPersistent = persistent;
        this.isCancelled = false;
        this.listeners = new ArrayList();
        this.fetcher = null;
        this.cacheRef = null;
        this.handler = handler;
        this.diskCache = diskCache;
        this.sourceCache = sourceCache;
    }

    public final Result cachedLength() {
        synchronized(this.lock) {
            if (this.isCancelled) {
                return Result.failure(new AdError2(AdErrorCode.CACHE_ENTRY_CANCELLED_BEFORE_SIZE_CHECK));
            }
        }

        StoredFile diskFile = (StoredFile) this.diskCache;
        Result result = ((DiskFileStore) diskFile.store).exists(diskFile.name);
        Result lengthResult;
        if (!result.isSuccess) {
            lengthResult = Result.failure(result.error);
        } else if ((Boolean)result.value) {
            File file = ((DiskFileStore) diskFile.store).getFile(diskFile.name);

            try {
                lengthResult = Result.success((int)file.length());
            } catch (SecurityException e) {
                lengthResult = Result.failure(new AdError2(AdErrorCode.FIVE_DIRECTORY_FILE_LENGTH_EXCEPTION, Strings.builder("File path: ").append(file.getAbsolutePath()).toString(), e, null));
            }
        } else {
            lengthResult = Result.success(0);
        }

        return lengthResult;
    }

    public final Result openReader(int length, CacheReader reader) {
        CacheWriter writer;
        synchronized(this.lock) {
            if (this.isCancelled) {
                return Result.failure(new AdError2(AdErrorCode.CACHE_ENTRY_CANCELLED_BEFORE_READ));
            }

            writer = this.cacheRef != null ? (CacheWriter)this.cacheRef.get() : null;
        }

        // A live writer gets a WriterTask posted before the reader is built, and the reader is
        // returned either way.
        if (writer != null) {
            writer.handler.post(new WriterTask(writer));
        }
        return Result.success(new CacheFileReader(length, ((StoredFile)this.diskCache).name, ((StoredFile)this.diskCache).store, this.handler, reader));
    }

    public final Result openWriter(int length, CacheWriter.Callback callback) {
        // Built before the cancel check, so on a cancelled entry this writer is simply discarded.
        CacheWriter writer = new CacheWriter(length, ((StoredFile)this.diskCache).name, ((StoredFile)this.diskCache).store, this.handler, callback, ((StoredFile)this.diskCache).options);
        Object lockObject = this.lock;
        synchronized(lockObject) {
            if (this.isCancelled) {
                return Result.failure(new AdError2(AdErrorCode.CACHE_ENTRY_CANCELLED_BEFORE_WRITE));
            } else {
                this.cacheRef = new WeakReference(writer);
                return Result.success(writer);
            }
        }
    }

    public final boolean isAvailable() {
        synchronized(this.lock) {
            return !this.isCancelled && this.isPersistent;
        }
    }

    public final OpenResult open() {
        synchronized(this.lock) {
            if (this.isCancelled) {
                return OpenResult.failure(new AdError2(AdErrorCode.CACHE_ENTRY_CANCELLED_BEFORE_OPEN));
            }
        }

        StoredFile diskFile = (StoredFile) this.diskCache;
        return ((DiskFileStore) diskFile.store).openFile(diskFile.name);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            // Equality and hashCode both use only the disk file name, so entries over the same
            // file match as map or set keys.
            return ((StoredFile) ((ResourceFetcher)obj).diskCache).name.equals(((StoredFile) this.diskCache).name);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return ((StoredFile)this.diskCache).name.hashCode();
    }

    public interface ReadyListener {
        void onReady();
        void onError(AdError2 error);
    }

    public interface EntryListener {
        void onSuccess(FileData data);
        void onError(AdError2 error);

    }
}
