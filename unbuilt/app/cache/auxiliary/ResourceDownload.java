/*
 * Drives one fetch of one source for every requester that asked for it, acting as listener for the
 * fetch session, the writer and the fetcher. Session callbacks open a writer, hand received bytes
 * to it, and on finish post a CompletionTask or a requeue. Errors go through markFailed, which
 * posts a single DownloadErrorTask. The lock guards every mutable field, and outcomes reach the
 * manager only as tasks posted to its handler.
 */
package app.cache.auxiliary;

import cache.CompletionTask;
import cache.ResourceFetcher;
import config.CacheOptions;
import errors.AdError2;
import errors.AdErrorCode;
import fetch.FetchListener;
import fetch.FetchSession;
import model.AdResource;
import storage.ResourceWriter;
import storage.WriteTask;
import util.Result;

import java.util.ArrayList;

public final class ResourceDownload
    implements FetchListener, ResourceWriter.Listener, ResourceFetcher.Listener {

  public final ResourceFetcher fetcher;
  public final CacheOptions cacheOptions;
  public final AuxiliaryResourceDownloadManager manager;

  public final ArrayList<DownloadRequestState> requesters;
  public final AdResource request;

  /**
   * Guards the fields below; cancel, close and post calls are made after it is released.
   */
  public final Object lock;
  /**
   * Set once by markFailed; afterwards the retry, cancel and finish callbacks post nothing more,
   * so a failed download is not also requeued or cancelled.
   */
  public boolean finished;
  /**
   * Set by the manager when it cancels this download for high priority work, so the session is
   * cancelled only once.
   */
  public boolean cancelled;
  public ResourceWriter writer;
  public int expectedLength;
  public boolean lastChunkReceived;
  public FetchSession fetchSession;

  public ResourceDownload(AdResource request, ResourceFetcher fetcher,
      DownloadRequestState requestState, CacheOptions cacheOptions,
      AuxiliaryResourceDownloadManager manager) {
    this.request = request;
    this.fetcher = fetcher;
    this.requesters = new ArrayList<>();
    this.requesters.add(requestState);
    this.cacheOptions = cacheOptions;
    this.manager = manager;
    this.lock = new Object();
    this.fetchSession = null;
    this.writer = null;
    this.expectedLength = 0;
    this.lastChunkReceived = false;
    this.cancelled = false;
    this.finished = false;
  }

  @Override
  public void onChunkReceived(int lengthReceived, int index, int total) {
    AdError2 error = null;
    synchronized (lock) {
      if (expectedLength < lengthReceived) {
        error = new AdError2(
            AdErrorCode.AUXILIARY_RESOURCE_CACHE_DISCONTINUOUS_RESPONSE_DATA);
      }
    }
    if (error != null) {
      FetchSession fetchSession;
      synchronized (lock) {
        fetchSession = this.fetchSession;
      }
      markFailed(error);
      if (fetchSession != null) {
        fetchSession.cancel();
      }
      return;
    }

    Result result = fetcher.openWriter(lengthReceived, this);
    if (result.success) {
      ResourceWriter writer = (ResourceWriter) result.value;
      synchronized (lock) {
        this.writer = writer;
        this.lastChunkReceived = index + 1 == total;
      }
    } else {
      AdError2 adError = result.error;
      markFailed(adError);
    }
  }

  @Override
  public void startFetch() {
    // A whole-body fetch writes from 0 and counts as the last chunk, so onFinished completes it.
    Result result = fetcher.openWriter(0, this);
    if (result.success) {
      ResourceWriter writer = (ResourceWriter) result.value;
      synchronized (lock) {
        this.writer = writer;
        this.lastChunkReceived = true;
      }
    } else {
      AdError2 adError = result.error;
      markFailed(adError);
    }
  }

  @Override
  public void onStarted() {}

  @Override
  public void onError(AdError2 error) {
    FetchSession fetchSession;
    synchronized (lock) {
      fetchSession = this.fetchSession;
    }
    markFailed(error);
    if (fetchSession != null) {
      fetchSession.cancel();
    }
  }

  @Override
  public void onStorageError(AdError2 error) {
    FetchSession fetchSession;
    synchronized (lock) {
      fetchSession = this.fetchSession;
    }
    markFailed(error);
    if (fetchSession != null) {
      fetchSession.cancel();
    }
  }

  /**
   * Drops the session and closes the writer, then requeues the source unless the download already
   * failed.
   */
  @Override
  public void onRetryRequested() {
    ResourceWriter writer;
    synchronized (lock) {
      fetchSession = null;
      writer = this.writer;
      this.writer = null;
    }
    if (writer != null) {
      writer.close();
    }
    synchronized (lock) {
      if (finished) {
        return;
      }
    }
    manager.handler.post(new RequeueDownloadTask(manager, this));
  }

  @Override
  public void onCancelRequested() {
    synchronized (lock) {
      if (finished) {
        return;
      }
    }
    manager.handler.post(new CancelDownloadTask(manager, this));
  }

  /**
   * A matching length also marks the data complete, e.g. expectedLength 4096 with 4096 downloaded;
   * any difference fails the download.
   */
  @Override
  public void verifyContentLength(int downloadedLength) {
    synchronized (lock) {
      boolean fileSizeMatched = expectedLength == downloadedLength;
      if (fileSizeMatched) {
        lastChunkReceived = true;
        return;
      }
    }
    AdError2 adError = new AdError2(
        AdErrorCode.AUXILIARY_RESOURCE_CACHE_RANGE_RESPONSE_ERROR_MISMATCH_DOWNLOADED_FILE_SIZE);
    markFailed(adError);
  }

  @Override
  public void onFinished() {
    ResourceWriter writer;
    boolean lastChunkReceived;
    synchronized (lock) {
      fetchSession = null;
      writer = this.writer;
      this.writer = null;
      // Completion needs the last chunk and no earlier failure, and both are read under one lock
      // so they agree.
      lastChunkReceived = this.lastChunkReceived && !finished;
    }
    if (writer != null) {
      writer.close();
    }
    // Complete data is handed to the fetcher's handler, and anything else is requeued so
    // requesters try again; a download that already failed posts neither.
    if (lastChunkReceived) {
      fetcher.handler.post(new CompletionTask(fetcher, this));
    } else {
      synchronized (lock) {
        if (finished) {
          return;
        }
      }
      manager.handler.post(new RequeueDownloadTask(manager, this));
    }
  }

  @Override
  public void onDataReceived(byte[] data, int lengthReceived) {
    ResourceWriter writer;
    synchronized (lock) {
      writer = this.writer;
    }
    // A missing writer means it was closed or never opened, so the download fails; otherwise
    // writes go through the writer's handler, which runs them in the order the data arrived.
    if (writer == null) {
      AdError2 adError = new AdError2(
          AdErrorCode.AUXILIARY_RESOURCE_CACHE_RECEIVE_DATA_UNEXPECTED_WRITER_CLOSE);
      FetchSession fetchSession;
      synchronized (lock) {
        fetchSession = this.fetchSession;
      }
      markFailed(adError);
      if (fetchSession != null) {
        fetchSession.cancel();
      }
      return;
    }
    writer.handler.post(new WriteTask(writer, data, 0, lengthReceived));
  }

  /**
   * Releases the writer like onFinished but always fails the download, which also keeps a later
   * onFinished from requeuing it.
   */
  @Override
  public void onWriterFailed(AdError2 error) {
    ResourceWriter writer;
    synchronized (lock) {
      fetchSession = null;
      writer = this.writer;
      this.writer = null;
    }
    if (writer != null) {
      writer.close();
    }
    markFailed(error);
  }

  /**
   * Only the first failure counts: it sets finished under the lock and posts one
   * DownloadErrorTask, and later calls return without posting.
   */
  public void markFailed(AdError2 error) {
    synchronized (lock) {
      if (finished) {
        return;
      }
      finished = true;
    }
    manager.handler.post(new DownloadErrorTask(manager, this, error));
  }
}
