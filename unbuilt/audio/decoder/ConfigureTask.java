/*
 * Runs on the sink's thread to build the AudioTrack for a decoded format. It stops and releases
 * any previous track, then derives the encoding, channel mask, sample rate and minimum buffer
 * size. Next it creates a streaming track of exactly that size and starts it. Each failing step
 * after the old track is gone reports through AudioSink.fail and returns, which also stops later
 * tasks from acting on the sink.
 */
package audio.decoder;

import core.AdError2;
import core.AdErrorCode;
import player.MoviePlayer;

import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Build;

public final class ConfigureTask implements Runnable {
    public final AudioSink sink;
    public final MediaFormat format;

    public ConfigureTask(AudioSink audioSink, MediaFormat mediaFormat) {
        this.sink = audioSink;
        this.format = mediaFormat;
    }

    @Override
    public final void run() {
        AudioSink audioSink = this.sink;
        // Tasks that run after a failure or a release find another state and do nothing.
        if (audioSink.sinkState == 2) {
            AudioTrack previousTrack = audioSink.track;
            if (previousTrack != null) {
                try {
                    previousTrack.stop();
                } catch (Exception e) {
                    AdError2 error = new AdError2(AdErrorCode.AUDIO_TRACK_STOP_FAILED, null, e, null);
                    AudioDecoder audioDecoder = (AudioDecoder) audioSink.owner;
                    int i = audioDecoder.state;
                    if (i != 5 && i != 6) {
                        audioDecoder.state = 5;
                        ((MoviePlayer) ((RendererController) audioDecoder.controller).listener).onError(error);
                    }
                }
                this.sink.track.release();
                this.sink.track = null;
            }
            int encoding = 2;
            // The format's pcm-encoding value is honoured only on API 24 and later; otherwise
            // encoding 2 is used.
            if (Build.VERSION.SDK_INT >= 24 && this.format.containsKey("pcm-encoding")) {
                encoding = this.format.getInteger("pcm-encoding");
            }
            MediaFormat mediaFormat = this.format;
            int channelNumber = mediaFormat.getInteger("channel-count");
            // 4 is a mono output mask, 12 a stereo one
            int channelConfig;
            switch (channelNumber) {
                case 1:
                    channelConfig = 4;
                    break;
                case 2:
                    channelConfig = 12;
                    break;
                // Any count other than 1 or 2 falls back to the mono mask, so a 6-channel format
                // is configured as 4.
                default:
                    String TAG = this.sink.tag;
                    channelConfig = 4;
                    break;
            }
            int sampleRate = mediaFormat.getInteger("sample-rate");
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
            // -2 and -1 are the two error results of getMinBufferSize; any positive size is used
            // unchanged as the track's buffer.
            switch (bufferSize) {
                case -2:
                    AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_MIN_BUFFER_SIZE_BAD_VALUE));
                    return;
                case -1:
                    AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_MIN_BUFFER_SIZE_ERROR));
                    return;
            }
            try {
                // stream type 3 is music, mode 1 is streaming
                AudioTrack audioTrack = new AudioTrack(3, sampleRate, channelConfig, encoding, bufferSize, 1);
                this.sink.track = audioTrack;
            } catch (Exception e2) {
                AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_CREATION_FAILED, null, e2, null));
                return;
            }
            // The period equals the sample rate, giving one notification per second of frames, for
            // example every 44,100 frames at 44,100 Hz. -3 is the invalid-operation result.
            if (this.sink.track.setPositionNotificationPeriod(sampleRate) == -3) {
                AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_NOTIFICATION_PERIOD_FAILED));
                return;
            }
            this.sink.track.setPlaybackPositionUpdateListener(AudioSink.NO_OP_LISTENER);
            try {
                this.sink.track.play();
            } catch (Exception e3) {
                AudioSink.fail(this.sink, new AdError2(AdErrorCode.AUDIO_TRACK_PLAY_FAILED, null, e3, null));
            }
        }
    }
}
