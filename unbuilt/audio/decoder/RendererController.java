/*
 * Holds what the audio decoder reports to: the RequestSlot, a listener that callers cast to
 * MoviePlayer, a Handler on the given looper that runs ready notifications, and an int state
 * starting at 1. update sets state 1 for ordinal 1 and state 7 for ordinal 7. For ordinals 3 to 5
 * it releases the passed slot's request and sets state 3, and it ignores every other ordinal.
 */
package audio.decoder;

import core.ResponseType;
import android.os.Handler;
import android.os.Looper;
import media.cache.RequestSlot;

public final class RendererController implements AudioDecoder.Listener {
    public final RequestSlot sink;
    public final Listener listener;
    public final Handler handler;
    public int state = 1;

    public interface Listener {
    }

    public RendererController(Looper looper, RequestSlot requestSlot, Listener listener) {
        this.handler = new Handler(looper);
        this.sink = requestSlot;
        this.listener = listener;
    }

    public final void update(RequestSlot requestSlot) {
        int ordinal = ResponseType.ordinal(this.state);
        int newState = 1;
        if (ordinal != 1) {
            newState = 7;
            if (ordinal != 7) {
                newState = 3;
                if (ordinal != 3 && ordinal != 4 && ordinal != 5) {
                    return;
                }
                requestSlot.request.release();
            }
        }
        this.state = newState;
    }
}
