/*
 * Turns each ad into a priority 1 request, skips ads with nothing to download, and appends the
 * rest to the low priority queue.
 */
package app.cache.auxiliary;

import model.AdItem;
import request.DownloadRequest;

import java.util.List;

public final class RequestEnqueueTask implements Runnable {
  public final AuxiliaryResourceDownloadManager manager;
  public final List<AdItem> requests;

  public RequestEnqueueTask(AuxiliaryResourceDownloadManager manager,
      List<AdItem> requests) {
    this.manager = manager;
    this.requests = requests;
  }

  @Override
  public void run() {
    boolean requestAdded = false;
    for (AdItem ad : requests) {
      DownloadRequest request = new DownloadRequest(ad, null, 1);
      DownloadRequestState reqState =
          AuxiliaryResourceDownloadManager.createRequestState(manager, request);
      if (reqState == null) {
        continue;
      }
      manager.lowPriorityQueue.pending.addLast(reqState);
      requestAdded = true;
    }
    // finishIfIdle is called once for the whole batch, and not at all when every ad was skipped.
    if (requestAdded) {
      AuxiliaryResourceDownloadManager.finishIfIdle(manager);
    }
  }
}
