/*
 * Drops the cancelled source from each requester's in-flight list without returning it to pending
 * or failed, then frees the download's slot through dispatchNext.
 */
package app.cache.auxiliary;

public final class CancelDownloadTask implements Runnable {
  public final AuxiliaryResourceDownloadManager manager;
  public final ResourceDownload task;

  public CancelDownloadTask(AuxiliaryResourceDownloadManager manager, ResourceDownload task) {
    this.manager = manager;
    this.task = task;
  }

  @Override
  public void run() {
    for (DownloadRequestState requesterState : task.requesters) {
      requesterState.inFlightSources.remove(task.request);
    }
    manager.dispatchNext(task);
  }
}
