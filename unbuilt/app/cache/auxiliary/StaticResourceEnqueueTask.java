/*
 * Appends a request built by DownloadRequest.create to the high priority queue; finishIfIdle then
 * starts dispatching or, when dispatch is active, cancels running downloads that no priority 3
 * requester waits for. Requests with nothing to download are dropped.
 */
package app.cache.auxiliary;

import request.DownloadRequest;
import source.AdResourceSource;

public final class StaticResourceEnqueueTask implements Runnable {
  public final AuxiliaryResourceDownloadManager manager;
  public final AdResourceSource resource;

  public StaticResourceEnqueueTask(AuxiliaryResourceDownloadManager manager,
      AdResourceSource resource) {
    this.manager = manager;
    this.resource = resource;
  }

  @Override
  public void run() {
    DownloadRequest request = DownloadRequest.create(resource);
    DownloadRequestState reqState =
        AuxiliaryResourceDownloadManager.createRequestState(manager, request);
    if (reqState == null) {
      return;
    }
    manager.highPriorityQueue.pending.addLast(reqState);
    AuxiliaryResourceDownloadManager.finishIfIdle(manager);
  }
}
