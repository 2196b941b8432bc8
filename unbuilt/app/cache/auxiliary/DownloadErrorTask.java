/*
 * Runs on the manager's handler after a download fails. Each requester moves the source from
 * in-flight to failed, records the error text, and joins the blocked set of its priority's queue,
 * where it waits for the next release. Then dispatchNext frees the slot.
 */
package app.cache.auxiliary;

import core.Logger;
import errors.AdError2;
import model.AdDescription;
import model.AdResource;
import request.DownloadRequesterPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DownloadErrorTask implements Runnable {
  public final AuxiliaryResourceDownloadManager manager;
  public final ResourceDownload task;
  public final AdError2 error;

  public DownloadErrorTask(AuxiliaryResourceDownloadManager manager, ResourceDownload task,
      AdError2 error) {
    this.manager = manager;
    this.task = task;
    this.error = error;
  }

  @Override
  public void run() {
    for (DownloadRequestState requesterState : task.requesters) {
      AdResource source = task.request;
      AdError2 sourceError = error;
      requesterState.inFlightSources.remove(source);
      requesterState.failedSources.add(source);
      // Descriptions pile up per source; when one source's list reaches MAX_ERROR_COUNT (10), they
      // are logged once with the retry count and ad, and the map is dropped so this requester
      // records no more.
      if (!requesterState.errorLimitReached) {
        if (requesterState.errorsBySource == null) {
          requesterState.errorsBySource = new HashMap<>();
        }
        if (!requesterState.errorsBySource.containsKey(source)) {
          requesterState.errorsBySource.put(source, new ArrayList<>());
        }
        List<String> errorList = requesterState.errorsBySource.get(source);
        String errorDescription = String.format("[Download %s failed with DetailedError: %s]",
            source.url, sourceError.toString());
        errorList.add(errorDescription);
        if (errorList.size() >= AuxiliaryResourceDownloadManager.MAX_ERROR_COUNT) {
          int retryCount = requesterState.retryCount;
          AdDescription ad = requesterState.ad;
          StringBuilder errorListBuilder = new StringBuilder();
          errorListBuilder.append("[");
          for (String error : errorList) {
            errorListBuilder.append(error);
            errorListBuilder.append(",");
          }
          errorListBuilder.append("]");
          String message = String.format(
              "auxiliary resource cache download error is occurred %d times for ad %s. errors: %s",
              retryCount, ad, errorListBuilder.toString());
          Logger.log(message);
          requesterState.errorLimitReached = true;
          requesterState.errorsBySource = null;
        }
      }
      // Priorities 1, 2 and 3 map to the low, medium and high queues, and any other value throws.
      // Blocked is a set, so a requester that fails several sources is added once, and it may
      // still sit in pending with other sources.
      int priority = requesterState.request.priority;
      BackoffQueue queue;
      if (priority == 1) {
        queue = manager.lowPriorityQueue;
      } else if (priority == 2) {
        queue = manager.mediumPriorityQueue;
      } else if (priority == 3) {
        queue = manager.highPriorityQueue;
      } else {
        throw new RuntimeException(String.format("Unknown DownloadRequesterPriority: %s",
            DownloadRequesterPriority.toName(priority)));
      }
      queue.blocked.add(requesterState);
    }
    manager.dispatchNext(task);
  }
}
