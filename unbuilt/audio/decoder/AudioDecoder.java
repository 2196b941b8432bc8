/*
 * Decodes audio through an asynchronous codec and passes the decoded PCM bytes to an AudioSink,
 * whose own handler thread writes them out. start2 creates the codec and the sink, and the codec
 * then drives the three callbacks. drainUntil, called with the playback position, opens a window
 * one second ahead of it. Output beyond that window, or arriving while older items still wait,
 * goes into pending, so bytes and format changes reach the sink in arrival order. An int state
 * gates each entry point, and the first failure is reported to the controller's MoviePlayer.
 */
package audio.decoder;

import codec.AsyncCodec;
import codec.Codec;
import codec.InputBuffer;
import codec.OutputBuffer;
import core.AdError2;
import core.AdErrorCode;
import player.MoviePlayer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public final class AudioDecoder implements Codec.Callback, SinkListener {
    public final Listener controller;
    public final Looper looper;
    public MediaFormat format;
    /**
     * Values used: 1 idle, 2 started with no output yet, 3 first output seen, 4 draining, 5
     * failed, 6 released after a failure. States 1, 5 and 6 turn the buffer and format callbacks
     * into no-ops.
     */
    public int state;
    public Codec codecInput;
    /**
     * Output not yet sent to the sink, in arrival order. While it is non-empty, each new buffer or
     * format change is appended rather than sent, so nothing overtakes older items.
     */
    public final ArrayDeque<QueuedInput> pending;
    /**
     * Presentation-time limit in microseconds for sending output directly. start2 sets it to 0, so
     * output queues until the first drainUntil call raises it.
     */
    public long deadline;
    public AudioSink sink;

    public interface Listener {
    }

    // type 1 holds a decoded output buffer, type 2 a format change
    public final class QueuedInput {
        public int type;
        public OutputBuffer buffer;
        public MediaFormat format;

        public QueuedInput(int type, OutputBuffer outputBuffer, MediaFormat mediaFormat) {
            this.type = type;
            this.buffer = outputBuffer;
            this.format = mediaFormat;
        }
    }

    public AudioDecoder(MediaFormat mediaFormat, Looper looper, RendererController rendererController) {
        this.format = mediaFormat;
        this.state = 1;
        this.looper = looper;
        this.controller = rendererController;
        this.pending = new ArrayDeque<>();
    }

    @Override
    public final void onError(AdError2 error) {
        int i = this.state;
        // Only the first failure is forwarded, wrapped with the codec error as its cause; in
        // states 5 and 6 later errors are dropped.
        if (i != 5 && i != 6) {
            this.state = 5;
            Listener listener = this.controller;
            RendererController rendererController = (RendererController) listener;
            ((MoviePlayer) rendererController.listener).onError(new AdError2(AdErrorCode.AUDIO_DECODER_ERROR, null, null, error));
        }
    }

    @Override // codec.Codec.Callback
    public final void onOutputBufferAvailable(Codec codec, OutputBuffer outputBuffer) {
        AudioSink audioSink;
        int i = this.state;
        // Ignores callbacks from any codec other than codecInput, and ignores the end-of-stream
        // buffer.
        if (i != 1 && i != 5 && i != 6 && this.codecInput == codec && !outputBuffer.isEndOfStream()) {
            boolean becameReady = false;
            // The first output after start2 moves the state from 2 to 3 and raises the ready
            // notification below exactly once.
            if (this.state == 2) {
                this.state = 3;
                becameReady = true;
            }
            // Output is sent directly only when nothing older waits and the buffer falls before
            // the deadline. With a deadline of 1,500,000, a buffer at 1,600,000 µs is queued
            // instead.
            if (this.pending.isEmpty() && outputBuffer.presentationTimeUs() < this.deadline) {
                audioSink = this.sink;
                int index = outputBuffer.index;
                MediaCodec.BufferInfo info = outputBuffer.info;
                ByteBuffer data = this.codecInput.getOutputBuffer(index);
                ((Buffer) data).position(info.offset);
                byte[] acc = new byte[info.size];
                data.get(acc, 0, info.size);

                this.codecInput.releaseOutputBuffer(outputBuffer, false);
                audioSink.handler.post(new WriteTask(audioSink, acc));
            } else {
                this.pending.addLast(new QueuedInput(1, outputBuffer, null));
            }
            if (becameReady) {
                RendererController rendererController = (RendererController) this.controller;
                ReadyCallback readyCallback = new ReadyCallback(rendererController);
                // Posted to the controller's handler and wrapped so that an exception from
                // ReadyCallback becomes a player error.
                rendererController.handler.post(new ErrorForwardingRunnable(rendererController, readyCallback));
            }
        }
    }

    @Override
    public final void onOutputFormatChanged(Codec codec, MediaFormat mediaFormat) {
        int i = this.state;
        if (i != 1 && i != 5 && i != 6 && this.codecInput == codec) {
            // Format changes follow the same ordering rule as buffers: they are sent now only when
            // pending is empty.
            if (this.pending.isEmpty()) {
                AudioSink audioSink = this.sink;
                audioSink.handler.post(new ConfigureTask(audioSink, mediaFormat));
            } else {
                this.pending.addLast(new QueuedInput(2, null, mediaFormat));
            }
        }
    }

    @Override
    public final boolean onInputBufferAvailable(Codec codec, InputBuffer inputBuffer) {
        int i = this.state;
        if (i != 1 && i != 5 && i != 6 && this.codecInput == codec) {
            ((RendererController) this.controller).sink.feeder.feed();
        }
        return false;
    }

    public final void start2() {
        if (this.state != 1) {
            return;
        }
        this.state = 2;
        this.deadline = 0L;
        this.pending.clear();
        String mime = this.format.getString("mime");
        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            Listener listener = this.controller;
            RendererController rendererController = (RendererController) listener;
            ((MoviePlayer) rendererController.listener).onError(new AdError2(AdErrorCode.AUDIO_DECODER_CREATION_FAILED, null, e, null));
            return;
        }
        this.codecInput = new AsyncCodec(codec, this, this.looper);
        this.codecInput.configure(this.format, null);
        this.sink = new AudioSink(this);
        MediaFormat mediaFormat = this.format;
        AudioSink audioSink = this.sink;
        // A fresh sink is in state 1, so this starts its thread, marks it 2 and posts the initial
        // configuration from the input format. Later formats arrive through onOutputFormatChanged.
        if (audioSink.sinkState == 1) {
            audioSink.thread = new HandlerThread(audioSink.tag);
            audioSink.thread.start();
            audioSink.handler = new Handler(audioSink.thread.getLooper());
            audioSink.sinkState = 2;
            audioSink.handler.post(new ConfigureTask(audioSink, mediaFormat));
        }
    }

    public final void drainUntil(long positionUs) {
        int i = this.state;
        // Before the first output, or after a release or failure, the position is ignored; the
        // first accepted call moves the state from 3 to 4.
        if (i != 3 && i != 4) {
            return;
        }
        this.state = 4;
        // hand over queued output up to one second ahead of the position
        this.deadline = 1000000 + positionUs;
        while (true) {
            if (this.pending.isEmpty()) {
                return;
            }
            QueuedInput queuedInput = this.pending.peekFirst();
            // Format entries get time -1, so at the head of the queue they always pass. With
            // position 500,000 the deadline is 1,500,000: an item at 1,400,000 is sent, while one
            // at 1,600,000 stops the loop and waits for a later call.
            long timeUs = queuedInput.type == 2 ? -1L : queuedInput.buffer.presentationTimeUs();
            if (timeUs >= this.deadline) {
                return;
            }
            QueuedInput queuedInput2 = this.pending.pollFirst();
            if (queuedInput2.type == 2) {
                AudioSink audioSink = this.sink;
                audioSink.handler.post(new ConfigureTask(audioSink, queuedInput2.format));
            } else {
                AudioSink audioSink2 = this.sink;
                OutputBuffer outputBuffer = queuedInput2.buffer;
                int index = outputBuffer.index;
                MediaCodec.BufferInfo info = outputBuffer.info;
                ByteBuffer data = this.codecInput.getOutputBuffer(index);
                ((Buffer) data).position(info.offset);
                byte[] acc = new byte[info.size];
                data.get(acc, 0, info.size);
                this.codecInput.releaseOutputBuffer(outputBuffer, false);
                audioSink2.handler.post(new WriteTask(audioSink2, acc));
            }
        }
    }

    public final void release() {
        int i = this.state;
        // States 2, 3 and 4 return to 1, so start2 can run again; state 5 becomes 6; and states 1
        // and 6 mean there is nothing left to release.
        if (i != 1 && i != 6) {
            if (i == 5) {
                this.state = 6;
            } else {
                this.state = 1;
            }
        } else {
            return;
        }
        Codec codec = this.codecInput;
        if (codec != null) {
            codec.release();
            this.codecInput = null;
        }
        AudioSink audioSink = this.sink;
        if (audioSink != null) {
            Handler handler = audioSink.handler;
            if (handler != null) {
                // Posted to the front of the queue, so teardown runs before any configure or write
                // tasks still queued for the sink.
                handler.postAtFrontOfQueue(new ReleaseTask(audioSink));
            }
            this.sink = null;
        }
        this.pending.clear();
    }
}
