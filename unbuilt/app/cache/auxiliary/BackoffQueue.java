package app.cache.auxiliary;

import model.AdResource;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

public final class BackoffQueue {

  public final long delayMillis;
  public ArrayDeque<DownloadRequestState> pending;
  public HashSet<DownloadRequestState> blocked;

  /**
   * Base delays are 30000 ms for low, 3000 ms for medium and 500 ms for high.
   */
  public static BackoffQueue createLowPriority() {
    return new BackoffQueue(30000L);
  }

  public static BackoffQueue createMediumPriority() {
    return new BackoffQueue(3000L);
  }

  public static BackoffQueue createHighPriority() {
    return new BackoffQueue(500L);
  }

  public BackoffQueue(long delayMillis) {
    this.delayMillis = delayMillis;
    this.pending = new ArrayDeque<>();
    this.blocked = new HashSet<>();
  }

  public long computeDelay() {
    // Exponential backoff by the fewest retries among blocked requesters, at most 2^10 times.
    int minRetryCount = 10;
    for (DownloadRequestState block : blocked) {
      minRetryCount = Math.min(minRetryCount, block.retryCount);
    }
    // Example: the high queue with minimum retryCount 2 waits 500 << 2 = 2000 ms, and an empty set
    // gives 500 << 10 = 512000 ms.
    return delayMillis << minRetryCount;
  }

  /**
   * Each blocked requester gains one retry, gets its failed sources back at the end of pending,
   * and rejoins the queue's tail unless it still waits there with other sources.
   */
  public void releaseBlocked() {
    for (DownloadRequestState blocked : blocked) {
      blocked.retryCount += 1;
      for (AdResource failedSource : blocked.failedSources) {
        blocked.pendingSources.addLast(failedSource);
      }
      blocked.failedSources = new ArrayList<>();
      if (!pending.contains(blocked)) {
        pending.addLast(blocked);
      }
    }
    blocked = new HashSet<>();
  }
}
