package media.cache;

import ad.view.PlaybackView;
import ad.view.PositionUpdateTask;
import android.animation.TimeAnimator;

/**
 * Reports a playback position on every animation frame, starting from the given start time.
 */
public final class SeekTimer implements TimeAnimator.TimeListener {
    public final PositionListener listener;
    public boolean paused;
    public TimeAnimator animator;
    public long startTime;
    public long elapsed;
    public boolean firstFrame;
    
    public SeekTimer(PositionListener listener) {
        this.listener = listener;
        this.paused = false;
        this.animator = null;
        this.startTime = 0L;
        this.elapsed = 0L;
        this.firstFrame = true;
    }

    public void stop() {
        if (this.animator != null) {
            this.animator.end();
            this.animator = null;
        }
    }

    public void start(long startTime) {
        stop();
        this.startTime = startTime;
        this.elapsed = 0L;
        this.firstFrame = true;
        this.animator = new TimeAnimator();
        this.animator.setTimeListener(this);
        this.animator.start();
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        // Frames while paused are skipped with their delta, so paused time never advances the
        // position.
        if (this.paused) {
            return;
        }
        // The first frame reports the start position; later frames add the accumulated delta scaled by 1000.
        if (this.firstFrame) {
            this.firstFrame = false;
            long position = this.startTime;
            PlaybackView view = (PlaybackView) this.listener;
            view.post(new PositionUpdateTask(view, position));
        } else {
            // Example: startTime 0 and frames with deltaTime 16 then 17 report 16000, then 33000.
            // The first frame's delta is never added.
            long elapsedTotal = this.elapsed = deltaTime * 1000L + this.elapsed;
            long position = this.startTime + elapsedTotal;
            PlaybackView view = (PlaybackView) this.listener;
            view.post(new PositionUpdateTask(view, position));
        }
    }

    public interface PositionListener {
    }
}
