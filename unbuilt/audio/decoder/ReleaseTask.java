/*
 * Tears down a sink on its own thread. Depending on the ordinal of sinkState, it updates the
 * state, stops and releases the AudioTrack, then quits the handler thread and clears thread and
 * handler. Quitting discards any tasks still queued behind this one.
 */
package audio.decoder;

import core.AdError2;
import core.AdErrorCode;
import core.ResponseType;
import player.MoviePlayer;

import android.os.HandlerThread;

public final class ReleaseTask implements Runnable {
    public final AudioSink sink;

    public ReleaseTask(AudioSink audioSink) {
        this.sink = audioSink;
    }

    @Override
    public final void run() {
        int ordinal = ResponseType.ordinal(this.sink.sinkState);
        // Ordinals 0 and 3 leave everything untouched. Ordinal 1 resets the state to 1 and ordinal
        // 2 sets it to 4, while every other ordinal tears down without changing the state.
        if (ordinal != 0) {
            if (ordinal == 1) {
                this.sink.sinkState = 1;
            } else if (ordinal != 2) {
                if (ordinal == 3) {
                    return;
                }
            } else {
                this.sink.sinkState = 4;
            }
            AudioSink audioSink = this.sink;
            if (audioSink.track != null) {
                try {
                    // A stop failure is reported to the decoder at most once, and the track is
                    // still released.
                    audioSink.track.stop();
                } catch (Exception e) {
                    AudioSink audioSink2 = this.sink;
                    SinkListener owner = audioSink2.owner;
                    AdError2 error = new AdError2(AdErrorCode.AUDIO_TRACK_STOP_FAILED, null, e, null);
                    AudioDecoder audioDecoder = (AudioDecoder) owner;
                    int i = audioDecoder.state;
                    if (i != 5 && i != 6) {
                        audioDecoder.state = 5;
                        ((MoviePlayer) ((RendererController) audioDecoder.controller).listener).onError(error);
                    }
                }
                this.sink.track.release();
                this.sink.track = null;
            }
            if (this.sink.thread == null) {
                return;
            }
            HandlerThread handlerThread = this.sink.thread;
            handlerThread.quit();
            this.sink.thread = null;
            this.sink.handler = null;
        }
    }
}
