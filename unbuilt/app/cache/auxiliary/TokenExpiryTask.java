/*
 * Retry timer scheduled by dispatchNext: it acts only if its token is still the manager's
 * pendingToken, so a timer replaced or cleared since then is ignored; it then releases blocked
 * requesters and dispatches.
 */
package app.cache.auxiliary;

public final class TokenExpiryTask implements Runnable {
  public final AuxiliaryResourceDownloadManager manager;
  public final Object token;

  public TokenExpiryTask(AuxiliaryResourceDownloadManager manager, Object token) {
    this.manager = manager;
    this.token = token;
  }

  @Override
  public void run() {
    if (!token.equals(manager.pendingToken)) {
      return;
    }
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
