/*
 * Abstract base that keeps a Logger2, an optional event callback, position and limit starting at
 * 0, and a closed flag starting false.
 */
package media.cache;

import ad.log.Logger2;

public abstract class StreamState {
    public final Logger2 source;
    
    public StreamEvents.Callback callback;
    
    public int position = 0;
    
    public int limit = 0;
    
    public boolean closed = false;

    public StreamState(Logger2 source) {
        this.source = source;
    }
    
}
