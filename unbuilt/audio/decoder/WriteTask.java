/*
 * Writes one copied chunk of PCM bytes to the sink's AudioTrack on the sink's thread, and skips
 * the write unless sinkState is 2 and a track exists.
 */
package audio.decoder;

import core.AdError2;
import core.AdErrorCode;

public final class WriteTask implements Runnable {
    public final AudioSink sink;
    public final byte[] data;

    public WriteTask(AudioSink audioSink, byte[] bArr) {
        this.sink = audioSink;
        this.data = bArr;
    }

    @Override
    public final void run() {
        AudioSink audioSink = this.sink;
        if (audioSink.sinkState != 2 || audioSink.track == null) {
            return;
        }
        // A non-negative count, even a short one, is accepted without retry. -1, -2, -3 and -6
        // each map to their own error through AudioSink.fail, and any other negative value is
        // ignored.
        int written = audioSink.track.write(this.data, 0, this.data.length);
        if (written != -6) {
            if (written != -3) {
                if (written != -2) {
                    if (written != -1) {
                        return;
                    }
                    AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_WRITE_ERROR));
                } else {
                    AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_WRITE_BAD_VALUE));
                }
            } else {
                AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_WRITE_INVALID_OPERATION));
            }
        } else {
            AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_WRITE_DEAD_OBJECT));
        }
    }
}
