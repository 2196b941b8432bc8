/*
 * Owns the AudioTrack and the handler thread on which the configure, write and release tasks run.
 * It also keeps an int sinkState that those tasks check: 1 before the thread starts, 2 while
 * running, 3 after fail, and 4 as set by ReleaseTask.
 */
package audio.decoder;

import core.AdError2;
import player.MoviePlayer;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

public final class AudioSink {
    /**
     * Its callbacks are empty, so position notifications reach a listener that does nothing.
     */
    public static final AudioTrack.OnPlaybackPositionUpdateListener NO_OP_LISTENER = new AudioTrack.OnPlaybackPositionUpdateListener() {
        @Override
        public final void onMarkerReached(AudioTrack audioTrack) {
        }

        @Override
        public final void onPeriodicNotification(AudioTrack audioTrack) {
        }
    };
    /**
     * Used as the name of the handler thread that AudioDecoder.start2 starts.
     */
    public final String tag = AudioSink.class.getName() + System.identityHashCode(this);
    public final SinkListener owner;
    public AudioTrack track;
    public Handler handler;
    public int sinkState;
    public HandlerThread thread;

    public AudioSink(SinkListener sinkListener) {
        this.owner = sinkListener;
        this.sinkState = 1;
    }

    /**
     * Acts only while sinkState is neither 3 nor 4, and marks it 3 so that queued tasks stop
     * acting. The owning decoder then forwards the error only if it is not already failed or
     * released.
     */
    public static void fail(AudioSink audioSink, AdError2 error) {
        AudioDecoder audioDecoder;
        int i = audioSink.sinkState;
        if (i != 3 && i != 4) {
            audioSink.sinkState = 3;
            audioDecoder = (AudioDecoder) audioSink.owner;
            i = audioDecoder.state;
            if (i != 5 && i != 6) {
                audioDecoder.state = 5;
                ((MoviePlayer) ((RendererController) audioDecoder.controller).listener).onError(error);
                return;
            }
            return;
        }
    }
}
