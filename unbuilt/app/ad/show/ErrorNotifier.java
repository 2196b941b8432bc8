/*
 * Runnable that passes its stored error to the listener's error callback; reportFailure posts it
 * on the main handler so the callback runs on the main thread.
 */
package app.ad.show;

import com.five_corp.ad.a_2;

import core.AdError2;

public final class ErrorNotifier implements Runnable {
    public final AdError2 error;
    public final AdLoadListener listener;

    public ErrorNotifier(AdError2 error, AdLoadListener listener) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        ((a_2) listener).n(error);
    }
}
