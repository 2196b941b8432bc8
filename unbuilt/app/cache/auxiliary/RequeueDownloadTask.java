/*
 * Runs when a fetch asks to be retried: the source goes from each requester's in-flight list back
 * to the end of its pending sources, and dispatchNext frees the slot and may start it again at
 * once.
 */
package app.cache.auxiliary;

import model.AdResource;
import request.DownloadRequesterPriority;

public final class RequeueDownloadTask implements Runnable {
  public final AuxiliaryResourceDownloadManager manager;
  public final ResourceDownload task;

  public RequeueDownloadTask(AuxiliaryResourceDownloadManager manager,
      ResourceDownload task) {
    this.manager = manager;
    this.task = task;
  }

  @Override
  public void run() {
    for (DownloadRequestState requesterState : task.requesters) {
      // A requester without pending sources has left its queue, so it is put back in front.
      if (requesterState.pendingSources.isEmpty()) {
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
        // Placing the requester at the front serves it before requesters that were already
        // waiting; priorities 1, 2 and 3 pick the queue, and any other value throws.
        queue.pending.addFirst(requesterState);
      }
      AdResource source = task.request;
      requesterState.inFlightSources.remove(source);
      requesterState.pendingSources.addLast(source);
    }
    manager.dispatchNext(task);
  }
}
