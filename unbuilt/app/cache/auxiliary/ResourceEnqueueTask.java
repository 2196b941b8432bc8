/*
 * Wraps one resource source in a priority 2 request and appends its state to the medium queue,
 * then calls finishIfIdle; a request with nothing to download is dropped and dispatch is left
 * alone.
 */
package app.cache.auxiliary;

import request.DownloadRequest;
import source.AdResourceSource;

public final class ResourceEnqueueTask implements Runnable {
  public final AuxiliaryResourceDownloadManager manager;
  public final AdResourceSource resource;

  public ResourceEnqueueTask(AuxiliaryResourceDownloadManager manager,
      AdResourceSource resource) {
    this.manager = manager;
    this.resource = resource;
  }

  @Override
  public void run() {
    DownloadRequest request = new DownloadRequest(null, resource, 2);
    DownloadRequestState reqState =
        AuxiliaryResourceDownloadManager.createRequestState(manager, request);
    if (reqState == null) {
      return;
    }
    manager.mediumPriorityQueue.pending.addLast(reqState);
    AuxiliaryResourceDownloadManager.finishIfIdle(manager);
  }
}
