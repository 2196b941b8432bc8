/*
 * Schedules downloads of ads' auxiliary resources over three priority queues, running at most
 * three ResourceDownload objects at once. Enqueue tasks add DownloadRequestState objects to a
 * queue's pending deque and call finishIfIdle; dispatchNext then takes sources from the highest
 * non-empty queue and starts fetches. The error, requeue and cancel tasks posted by
 * ResourceDownload call dispatchNext again to free a slot and refill it. Failed requesters wait in
 * a queue's blocked set until a TokenExpiryTask, posted to handler with a backoff delay, releases
 * them. ResourceDownload callbacks never touch these queues themselves; they only post tasks.
 */
package app.cache.auxiliary;

import cache.ResourceFetcher;
import config.CacheOptions;
import config.CacheOptionsBuilder;
import core.AdType;
import core.Logger;
import errors.AdError2;
import errors.AdErrorCode;
import fetch.FetchSession;
import model.AdItem;
import model.AdResource;
import request.DownloadRequest;
import storage.FetcherFactory;
import util.Result;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public final class AuxiliaryResourceDownloadManager {
  /**
   * Once one source of a requester has this many recorded failure descriptions, DownloadErrorTask
   * logs them together and stops recording for that requester.
   */
  static final int MAX_ERROR_COUNT = 10;

  public final HandlerThread workerThread = new HandlerThread(
      "AuxiliaryResourceCacheDownloadManager");
  public final Logger logger;
  public final FetcherFactory fetcherFactory;
  public final CacheOptions cacheOptions;
  /**
   * Cap on the size of requestStates; with 3, a fourth distinct source waits in its queue until a
   * download ends and is passed to dispatchNext.
   */
  public final int maxConcurrentDownloads;

  public BackoffQueue lowPriorityQueue;
  public BackoffQueue mediumPriorityQueue;
  public BackoffQueue highPriorityQueue;

  /**
   * Downloads holding a slot, including ones whose start already failed; each is removed only when
   * a follow-up task passes it to dispatchNext.
   */
  public ArrayList<ResourceDownload> requestStates;
  /**
   * The constructor does not set this, yet dispatchNext and every ResourceDownload post to it, so
   * it must be assigned before the first dispatch.
   */
  public Handler handler;

  /**
   * Identity of the latest scheduled retry timer; TokenExpiryTask acts only while its token is
   * still this object, so clearing or replacing it voids older timers.
   */
  public Object pendingToken;
  /**
   * True while dispatching is active; dispatchNext resets it once no pending work and no running
   * download remain, so the next enqueue starts dispatching again.
   */
  public boolean shutdown;

  public AuxiliaryResourceDownloadManager(Logger logger, FetcherFactory fetcherFactory,
      CacheOptionsBuilder cacheOptionsBuilder) {
    this.logger = logger;
    this.fetcherFactory = fetcherFactory;
    this.cacheOptions = cacheOptionsBuilder;

    this.maxConcurrentDownloads = 3;
    this.pendingToken = null;
    this.shutdown = false;

    this.requestStates = new ArrayList<>();
    this.lowPriorityQueue = BackoffQueue.createLowPriority();
    this.mediumPriorityQueue = BackoffQueue.createMediumPriority();
    this.highPriorityQueue = BackoffQueue.createHighPriority();
  }

  /**
   * Keeps all of the ad's resources except the main resource of a movie ad; returns null when the
   * request has no ad or nothing is left, and callers then skip enqueuing.
   */
  public static DownloadRequestState createRequestState(AuxiliaryResourceDownloadManager manager,
      DownloadRequest request) {
    AdItem ad = request.getAd();
    if (ad != null) {
      ArrayList<AdResource> sources = new ArrayList<>();
      for (AdResource source : (List<AdResource>) ad.resources) {
        // Skip the main resource if it's a movie
        if (source.equals(ad.mainResource) && ad.type == AdType.MOVIE) {
          continue;
        } else {
          sources.add(source);
        }
      }
      if (!sources.isEmpty()) {
        return new DownloadRequestState(request, manager.fetcherFactory, sources, manager.logger);
      }
    }
    return null;
  }

  public static void finishIfIdle(AuxiliaryResourceDownloadManager manager) {
    // Any scheduled retry timer is voided here, because dispatching either runs already or starts
    // below.
    manager.pendingToken = null;
    // With dispatching already active and high priority work waiting, slots are freed by
    // cancelling downloads that serve only lower priorities; a download shared with any priority 3
    // requester keeps running.
    if (manager.shutdown && !manager.highPriorityQueue.pending.isEmpty()) {
      // Cancel every download that no priority 3 requester is waiting for.
      requestLoop:
      for (ResourceDownload downloadTask : manager.requestStates) {
        for (DownloadRequestState requesterState : downloadTask.requesters) {
          if (requesterState.request.priority == 3) {
            continue requestLoop;
          }
        }
        FetchSession fetchSession = null;
        // The cancelled flag makes a second cancellation of the same download a no-op; the session
        // is cancelled only after the lock is released.
        synchronized (downloadTask.lock) {
          if (!downloadTask.cancelled) {
            fetchSession = downloadTask.fetchSession;
            downloadTask.cancelled = true;
          }
        }
        if (fetchSession != null) {
          fetchSession.cancel();
        }
      }
      return;
    }
    if (!manager.shutdown) {
      // Starting dispatch: every blocked requester is released with one more retry and its failed
      // sources back in pending before the slots are filled.
      manager.shutdown = true;
      manager.lowPriorityQueue.releaseBlocked();
      manager.mediumPriorityQueue.releaseBlocked();
      manager.highPriorityQueue.releaseBlocked();
      manager.dispatchNext(null);
    }
  }

  /**
   * Removes the given download, if any, then fills free slots. Each pass takes the first requester
   * of the highest non-empty pending queue and its next source whose fetcher is not completed; the
   * requester stays at the head until its sources run out. A source already being downloaded only
   * gains the requester, without using a slot.
   */
  public void dispatchNext(ResourceDownload downloadTask) {
    if (downloadTask != null) {
      requestStates.remove(downloadTask);
    }
    while (requestStates.size() < maxConcurrentDownloads) {
      BackoffQueue queue = !highPriorityQueue.pending.isEmpty()
          ? highPriorityQueue
          : (!mediumPriorityQueue.pending.isEmpty()
              ? mediumPriorityQueue
              : (!lowPriorityQueue.pending.isEmpty() ? lowPriorityQueue : null));
      if (queue != null) {
        DownloadRequestState requesterState = queue.pending.peekFirst();
        AdResource source = null;
        if (requesterState.request.shouldDownload()) {
          while (!requesterState.pendingSources.isEmpty()) {
            AdResource candidateSource = requesterState.pendingSources.pollFirst();
            ResourceFetcher fetcher = requesterState.fetcherFactory.getFetcher(candidateSource);
            if (!fetcher.isCompleted()) {
              requesterState.inFlightSources.add(candidateSource);
              source = candidateSource;
              break;
            }
          }
        }
        // Nothing is left to fetch for this requester, or it should not download, so it leaves the
        // queue and the next requester is tried.
        if (source == null) {
          queue.pending.pollFirst();
          continue;
        }
        boolean isInFlight = false;
        for (ResourceDownload requestState : requestStates) {
          if (requestState.request.equals(source)) {
            requestState.requesters.add(requesterState);
            isInFlight = true;
            break;
          }
        }
        if (isInFlight) {
          continue;
        }
        ResourceFetcher fetcher = fetcherFactory.getFetcher(source);
        ResourceDownload request = new ResourceDownload(source, fetcher, requesterState,
            cacheOptions, this);

        AdError2 error = null;
        synchronized (request.lock) {
          if (request.fetchSession != null) {
            error = new AdError2(
                AdErrorCode.AUXILIARY_RESOURCE_CACHE_DOWNLOADER_START_TWICE);
          }
        }
        if (error != null) {
          request.markFailed(error);
        } else {
          // The cached length becomes expectedLength, and onChunkReceived later rejects a chunk
          // whose received length exceeds it. A failed lookup still adds the download, so the
          // posted DownloadErrorTask frees its slot.
          Result result = fetcher.getCachedLength();
          if (result.success) {
            int expectedContentLength = (Integer) result.value;
            FetchSession fetchSession = new FetchSession(source, request, request.cacheOptions);
            synchronized (request.lock) {
              request.fetchSession = fetchSession;
              request.expectedLength = expectedContentLength;
            }
            fetchSession.start(expectedContentLength, 0);
          } else {
            AdError2 adError = result.error;
            request.markFailed(adError);
          }
        }

        requestStates.add(request);
      } else {
        // Timers are scheduled only when no download is running; otherwise the end of a running
        // download calls dispatchNext again. The highest priority non-empty blocked set picks the
        // delay, e.g. high priority requesters whose fewest retries is 2 wait 500 << 2 = 2000 ms.
        if (requestStates.size() == 0) {
          shutdown = false;
          if (!highPriorityQueue.blocked.isEmpty()) {
            long delay = highPriorityQueue.computeDelay();
            pendingToken = new Object();
            handler.postDelayed(new TokenExpiryTask(this, pendingToken), delay);
          } else if (!mediumPriorityQueue.blocked.isEmpty()) {
            long delay = mediumPriorityQueue.computeDelay();
            pendingToken = new Object();
            handler.postDelayed(new TokenExpiryTask(this, pendingToken), delay);
          } else if (!lowPriorityQueue.blocked.isEmpty()) {
            long delay = lowPriorityQueue.computeDelay();
            pendingToken = new Object();
            handler.postDelayed(new TokenExpiryTask(this, pendingToken), delay);
          }
        }
        break;
      }
    }
  }
}
