/*
 * Feeds movie bytes to a StreamController in order, first from the partly downloaded cache file on
 * disk and then straight from the live download once disk reads catch up with it. prepare records
 * the downloaded size, completion flag, stop flag and callback. startLoading opens a DiskReader at
 * currentOffset, and scheduleRead posts chunked ReadTasks whose results return through onDataRead.
 * onDataDownloaded only extends downloadedLength while disk reads are behind, and once pendingRead
 * is false it advances currentOffset and forwards the chunk itself. The shared offsets and flags
 * are guarded by lock, and errors and data are posted to the controller after the lock is
 * released.
 */
package media.cache;

import ad.error.AdError2;
import ad.error.AdErrorCode;

import android.os.Handler;

import ad.player.AnalyticsHub;
import ad.player.MovieDataReceiver;
import ad.player.PlaybackController;
import ad.player.PrepareListener;
import ad.player.ResumeNotifier;
import ad.resource.AdResourceSource;
import ad.storage.ResourceFetcher;
import ad.util.Result;
import media.disk.DiskReader;
import media.disk.ReadTask;

public final class CacheReader implements CacheCallbacks, MovieDataReceiver, DiskReader.Listener {
    /**
     * Opens disk readers at a given offset, as startLoading does.
     */
    public final ResourceFetcher storage;
    /**
     * Only read for the ccId that tags every error message.
     */
    public final AdResourceSource downloader;
    /**
     * Declared as ErrorListener but cast to StreamController on every use, both to report errors
     * and to reach the handler that runs deliveries.
     */
    public final CacheCallbacks.ErrorListener errorSink;
    /**
     * Disk reader opened by startLoading; onDataRead drops results that come from any other
     * reader.
     */
    public DiskReader reader;
    public final Object lock;
    public boolean started;
    public boolean downloadComplete;
    /**
     * Resource-file position of the next byte to hand to the controller.
     */
    public int currentOffset;
    /**
     * Bytes known to be in the cache file; disk read sizes are measured against it.
     */
    public int downloadedLength;
    /**
     * True while data comes from disk reads, false once reading has caught up and live download
     * chunks are forwarded directly; starts true.
     */
    public boolean pendingRead;
    /**
     * Set when the whole file has been delivered; after that, startLoading and scheduleRead do
     * nothing.
     */
    public boolean complete;
    /**
     * Consumed by startLoading, which clears it and resumes a paused controller.
     */
    public boolean stopRequested;
    public PrepareListener callback;

    public CacheReader(ResourceFetcher storage, AdResourceSource downloader, StreamController errorSink, AnalyticsHub analyticsHub) {
        this.lock = new Object();
        this.storage = storage;
        this.downloader = downloader;
        this.errorSink = errorSink;
        this.reader = null;
        this.started = false;
        this.downloadComplete = false;
        this.currentOffset = 0;
        this.downloadedLength = 0;
        this.pendingRead = true;
        this.complete = false;
        this.stopRequested = false;
        this.callback = null;
    }

    /**
     * With no more downloads coming, a reader already at downloadedLength has nothing left, so the
     * transfer is marked complete at once; otherwise onDataRead detects the end later.
     */
    @Override
    public void markDownloadComplete() {
        synchronized(this.lock) {
            this.downloadComplete = true;
            if (this.currentOffset == this.downloadedLength) {
                this.complete = true;
            }

        }
    }

    /**
     * Only sets the flag; the resume step in startLoading acts on it.
     */
    @Override
    public void requestStop() {
        synchronized(this.lock) {
            this.stopRequested = true;
        }
    }

    @Override
    public boolean isStarted() {
        Object lockRef = this.lock;
        synchronized(lockRef) {
            return this.started;
        }
    }

    /**
     * Issues the next disk read or switches to live data. Example: downloadedLength 10000 and
     * currentOffset 8192 give a read of 1808 bytes. At 10000 with the download unfinished,
     * pendingRead turns false and onDataDownloaded takes over. An offset past downloadedLength in
     * that case is an error. With the download finished, a read of size 0 is still posted at the
     * end, and onDataRead uses it to set complete.
     */
    public void scheduleRead() {
        AdError2 error;
        fail: {
            Object lockRef = this.lock;
            synchronized(lockRef) {
                if (!this.complete && this.started) {
                    if (!this.downloadComplete && this.currentOffset >= this.downloadedLength) {
                        if (this.currentOffset != this.downloadedLength) {
                            AdErrorCode code = AdErrorCode.MOVIE_FILE_IO_MEDIATOR_SHOULD_LOAD_FROM_DISK_CURRENT_OFFSET_EXCEED_DOWNLOADED_LENGTH;
                            String message = String.format("CcId: %s, Current offset: %d, Downloaded file size: %d", this.downloader.adInfo.ccId.value(), this.currentOffset, this.downloadedLength);
                            error = new AdError2(code, message, (Throwable)null, (String)null);
                            break fail;
                        }

                        this.pendingRead = false;
                        return;
                    }

                    // Staying true makes onDataDownloaded only grow downloadedLength while this
                    // read is in flight.
                    this.pendingRead = true;
                    DiskReader readerRef = this.reader;
                    // Reads from disk in chunks of at most 8192 bytes.
                    int size = Math.min(this.downloadedLength - this.currentOffset, 8192);
                    // The read runs on the reader's handler, and its result arrives in onDataRead,
                    // which schedules the next one.
                    readerRef.handler.post(new ReadTask(readerRef, size));
                    return;
                }

                return;
            }
        }

        ((StreamController) this.errorSink).onError(error);
    }
    

    /**
     * Runs once: a second call, or a call after completion, returns at once. If the read position
     * already equals the end of an unfinished download, no reader is opened and live chunks are
     * forwarded instead; otherwise a DiskReader is opened at currentOffset with this as listener.
     */
    public void startLoading() {
        boolean shouldNotify;
        boolean shouldRead;
        AdError2 error;
        synchronized(this.lock) {
            if (this.started || this.complete) {
                return;
            }

            this.started = true;
            error = null;
            checkOffset: {
                if (!this.downloadComplete && this.currentOffset >= this.downloadedLength) {
                    if (this.currentOffset != this.downloadedLength) {
                        AdErrorCode code = AdErrorCode.MOVIE_FILE_IO_MEDIATOR_START_LOADING_CURRENT_OFFSET_EXCEED_DOWNLOADED_LENGTH;
                        String message = String.format("CcId: %s, Current offset: %d, Downloaded file size: %d", this.downloader.adInfo.ccId.value(), this.currentOffset, this.downloadedLength);
                        error = new AdError2(code, message, (Throwable)null, (String)null);
                        break checkOffset;
                    }

                    this.pendingRead = false;
                    break checkOffset;
                }

                this.pendingRead = true;
                // A failed open leaves reader unchanged, and r.error is reported after the lock is
                // released.
                Result r = this.storage.openReader(this.currentOffset, this);
                if (r.success) {
                    this.reader = (DiskReader)r.value;
                } else {
                    error = r.error;
                }
            }

            shouldRead = this.pendingRead;
            // started was set above, so this is true whenever a stop was requested; the flag is
            // cleared as it is read.
            boolean notify = this.stopRequested && this.started;
            if (notify) {
                this.stopRequested = false;
            }

            shouldNotify = notify;
        }

        if (error != null) {
            ((StreamController) this.errorSink).onError(error);
            return;
        }

        // The controller lock is taken only after this.lock is released, and the hub is notified
        // outside both locks.
        resume: {
            if (shouldNotify) {
                PlaybackController controller = ((PlaybackController.PrepareCallback) this.callback).controller;
                // Only a controller in state 3 is moved back to state 1 and reported to the hub.
                synchronized(controller.lock) {
                    if (controller.state != 3) {
                        break resume;
                    }
                    controller.state = 1;
                }
                AnalyticsHub hub = controller.analyticsHub;
                hub.handler.post(new ResumeNotifier(hub));
            }
        }

        // The first read is posted after the lock is released; when pendingRead is false nothing
        // is read until onDataDownloaded delivers live data.
        if (shouldRead) {
            this.scheduleRead();
        }

    }

    /**
     * Handles one finished disk read. offset keeps the position before the advance, so the chunk
     * is delivered at its own start; e.g. currentOffset 8192 and length 1808 deliver at 8192 and
     * move currentOffset to 10000. Whatever the outcome, including a stale reader or an error, it
     * ends by calling scheduleRead.
     */
    public void onDataRead(final DiskReader readerFrom, final byte[] data, final int length) {
        readData: {
            final int offset;
            AdError2 error;
            synchronized(this.lock) {
                // Results from a reader other than the current one are dropped without touching
                // the offsets.
                if (this.reader != readerFrom) {
                    break readData;
                }

                error = null;
                offset = this.currentOffset;
                if (length < 0) {
                    AdErrorCode code = AdErrorCode.MOVIE_FILE_IO_MEDIATOR_RECEIVE_DATA_FROM_DISK_NEGATIVE_SIZE;
                    String message = String.format("CcId: %s, Current offset: %d, Downloaded file size: %d, length: %d", this.downloader.adInfo.ccId.value(), this.currentOffset, this.downloadedLength, length);
                    error = new AdError2(code, message);
                } else {
                    this.currentOffset += length;
                    // A read that begins at downloadedLength after the download finished, such as
                    // the zero-size read scheduleRead posts at the end, marks the transfer
                    // complete.
                    if (this.downloadComplete && offset == this.downloadedLength) {
                        this.complete = true;
                    } else if (offset > this.downloadedLength) {
                        AdErrorCode code = AdErrorCode.MOVIE_FILE_IO_MEDIATOR_RECEIVE_DATA_FROM_DISK_CURRENT_OFFSET_EXCEED_DOWNLOADED_LENGTH;
                        String message = String.format("CcId: %s, Current offset: %d, Downloaded file size: %d", this.downloader.adInfo.ccId.value(), this.currentOffset, this.downloadedLength);
                        error = new AdError2(code, message, (Throwable)null, (String)null);
                    }
                }
            }

            if (error != null) {
                ((StreamController) this.errorSink).onError(error);
            } else if (length > 0) {
                // Only non-empty chunks are delivered. The task is posted to the controller's
                // handler wrapped in GuardedTask, and is skipped if that handler is null.
                StreamController controller = (StreamController) this.errorSink;
                DataDeliveryTask task = new DataDeliveryTask(controller, this, length, 0, offset, data);
                Handler handler = controller.handler;
                if (handler != null) {
                    // An IllegalStateException from posting is swallowed, and the chunk is
                    // dropped.
                    try {
                        handler.post(new GuardedTask(controller, task));
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
        }

        this.scheduleRead();
    }

    /**
     * Receives a live download chunk at offsetFromResourceFileHead, and a chunk starting before
     * downloadedLength is reported as a mismatch. While disk reads are behind or loading has not
     * started, only downloadedLength grows to offset + length. Once pendingRead is false, the
     * chunk must start exactly at currentOffset; then both counters advance and it is delivered.
     * Example: both at 10000 and a 4096-byte chunk at 10000 make both 14096.
     */
    @Override
    public void onDataDownloaded(final byte[] data, final int offsetFromStartByteInclusive, final int length, final int offsetFromResourceFileHead) {
        AdError2 error;
        deliver: {
            synchronized(this.lock) {
                int offset = offsetFromResourceFileHead;
                if (length < 0) {
                    AdErrorCode code = AdErrorCode.MOVIE_FILE_IO_MEDIATOR_ON_DOWNLOAD_DATA_DOWNLOADED_FILE_LENGTH_NEGATIVE;
                    String message = String.format("CcId: %s, Downloaded file size: %d, offsetFromStartByteInclusive: %d, size: %d, offsetFromResourceFileHead: %d", this.downloader.adInfo.ccId.value(), this.downloadedLength, offsetFromStartByteInclusive, length, offsetFromResourceFileHead);
                    error = new AdError2(code, message, (Throwable)null, (String)null);
                    break deliver;
                }

                check: {
                    if (this.downloadedLength > offset) {
                        AdErrorCode code = AdErrorCode.MOVIE_FILE_IO_MEDIATOR_ON_DOWNLOAD_DATA_DOWNLOADED_FILE_LENGTH_MISMATCH;
                        String message = String.format("CcId: %s, Downloaded file size: %d, Received data offset: %d", this.downloader.adInfo.ccId.value(), this.downloadedLength, offset);
                        error = new AdError2(code, message, (Throwable)null, (String)null);
                        break check;
                    }

                    if (this.started && !this.pendingRead) {
                        if (this.currentOffset != offset) {
                            AdErrorCode code = AdErrorCode.MOVIE_FILE_IO_MEDIATOR_ON_DOWNLOAD_DATA_CURRENT_OFFSET_MISMATCH;
                            String message = String.format("CcId: %s, Current offset: %d, Received data offset: %d", this.downloader.adInfo.ccId.value(), this.currentOffset, offset);
                            error = new AdError2(code, message, (Throwable)null, (String)null);
                            break check;
                        } else {
                            this.currentOffset += length;
                            this.downloadedLength = offset + length;
                            error = null;
                            break deliver;
                        }
                    }

                    // Disk reads pick these bytes up later through scheduleRead.
                    this.downloadedLength = offset + length;
                    return;
                }
            }
        }

        if (error != null) {
            ((StreamController) this.errorSink).onError(error);
        } else {
            StreamController controller = (StreamController) this.errorSink;
            // Disk deliveries pass 0 in this position; live ones pass
            // offsetFromStartByteInclusive.
            DataDeliveryTask task = new DataDeliveryTask(controller, this, length, offsetFromStartByteInclusive, offsetFromResourceFileHead, data);
            Handler handler = controller.handler;
            if (handler != null) {
                try {
                    handler.post(new GuardedTask(controller, task));
                } catch (IllegalStateException ignored) {
                }
            }
        }

    }

    /**
     * Records the download state and callback under the lock, then either reports an error or
     * posts a PreparedTask to the controller's handler. The offset check applies only when
     * fullyDownloaded: currentOffset 12000 against a complete 10000-byte file is an error. The
     * same values on an unfinished download pass here and are checked again by startLoading.
     */
    @Override
    public void prepare(int downloadedSize, boolean fullyDownloaded, PlaybackController.PrepareCallback callback, boolean stopRequested) {
        int requestedOffset;
        Object lockRef = this.lock;
        synchronized(lockRef) {
            requestedOffset = this.currentOffset;
            this.downloadComplete = fullyDownloaded;
            this.downloadedLength = downloadedSize;
            // Overwrites any earlier stop request; startLoading consumes it.
            this.stopRequested = stopRequested;
            this.callback = callback;
        }

        if (fullyDownloaded && requestedOffset > downloadedSize) {
            AdErrorCode code = AdErrorCode.MOVIE_FILE_IO_MEDIATOR_PREPARE_REQUESTED_OFFSET_EXCEED_DOWNLOADED_LENGTH_NOT_FULL_CACHED;
            String message = String.format("CcId: %s, Requested offset: %d, Downloaded file size: %d", this.downloader.adInfo.ccId.value(), requestedOffset, downloadedSize);
            AdError2 error = new AdError2(code, message, (Throwable)null, (String)null);
            ((StreamController) this.errorSink).onError(error);
        } else {
            StreamController sink = (StreamController)this.errorSink;
            PreparedTask task = new PreparedTask();
            Handler h = sink.handler;
            if (h != null) {
                try {
                    h.post(new GuardedTask(sink, task));
                } catch (IllegalStateException ignored) {
                }
            }

        }
    }
}
