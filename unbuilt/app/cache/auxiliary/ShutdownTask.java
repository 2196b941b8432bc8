/*
 * Voids any pending retry timer and, when dispatch is not already active, releases all blocked
 * requesters and fills the slots.
 */
package app.cache.auxiliary;

public final class ShutdownTask implements Runnable {
  public final AuxiliaryResourceDownloadManager manager;

  public ShutdownTask(AuxiliaryResourceDownloadManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    manager.pendingToken = null;
    if (!manager.shutdown) {
      manager.shutdown = true;
      manager.lowPriorityQueue.releaseBlocked();
      manager.mediumPriorityQueue.releaseBlocked();
      manager.highPriorityQueue.releaseBlocked();
      manager.dispatchNext(null);
    }
  }
}
