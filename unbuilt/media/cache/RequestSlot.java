/*
 * Holds an audio SampleQueue and a VideoSampleQueue, fixed at construction, beside a mutable
 * offset, a ready flag and current audio and video decoder slots.
 */
package media.cache;

import audio.decoder.AudioDecoder;
import audio.decoder.SampleQueue;
import video.decoder.VideoDecoder;
import video.decoder.VideoSampleQueue;

public final class RequestSlot {
    public final SampleQueue source;
    public boolean ready;

    public long offset;
    public AudioDecoder request;
    public final VideoSampleQueue sink;
    public VideoDecoder response;

    public RequestSlot(SampleQueue source, VideoSampleQueue sink) {
        this.source = source;
        this.sink = sink;
    }

}
