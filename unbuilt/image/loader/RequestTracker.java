/*
 * Holds a SessionState source, which the constructor places first in pending, and a separate
 * queued list that track appends each StateObserver to.
 */
package image.loader;

import util.ListenerList;

public final class RequestTracker {
    public final Object lock;
    public SessionState source;
    public ListenerList pending;
    public ListenerList queued;

    public RequestTracker(SessionState source) {
        this.lock = new Object();
        this.source = source;
        this.pending = new ListenerList();
        this.pending.add(source);
        this.queued = new ListenerList();
    }

    public void track(StateObserver observer) {
        this.queued.add(observer);
    }

}
