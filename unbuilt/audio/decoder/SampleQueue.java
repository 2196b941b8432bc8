/*
 * Holds timestamped CollectionHelper items in arrival order in buffers, plus a second deque,
 * keyFrames, that discardTo trims and peekTimestamp moves back to the front of buffers. add
 * records the newest timestamp and whether a last-marked item arrived, and poll removes the head,
 * returning null when empty.
 */
package audio.decoder;

import media.cache.CollectionHelper;

import java.util.ArrayDeque;
import java.util.Iterator;

public final class SampleQueue {
    public final ArrayDeque<CollectionHelper> buffers = new ArrayDeque<>();
    public final ArrayDeque<CollectionHelper> keyFrames = new ArrayDeque<>();
    public boolean flushed = false;
    public long largestTimestamp = 0;
    /**
     * Starts true, and clear leaves it untouched.
     */
    public boolean endOfStream = true;

    public final void clear() {
        this.buffers.clear();
        this.keyFrames.clear();
        this.flushed = false;
        this.largestTimestamp = 0L;
    }

    /**
     * Keeps the last item before timeUs as the head. With keyFrames at 0, 100, 200, 300 and timeUs
     * 250, three are earlier, so 0 and 100 are removed and 200 stays. Only when every keyFrame is
     * earlier, including when there are none, are buffers trimmed the same way; if all buffers are
     * earlier too, both deques are emptied.
     */
    public final void discardTo(long timeUs) {
        int i = 0;
        Iterator<CollectionHelper> it = this.keyFrames.iterator();
        int keyFrameIndex = 0;
        while (it.hasNext() && it.next().timeUs < timeUs) {
            keyFrameIndex++;
        }
        if (keyFrameIndex != this.keyFrames.size()) {
            while (true) {
                keyFrameIndex--;
                if (keyFrameIndex > 0) {
                    this.keyFrames.pollFirst();
                } else {
                    return;
                }
            }
        } else {
            Iterator<CollectionHelper> it2 = this.buffers.iterator();
            while (it2.hasNext() && it2.next().timeUs < timeUs) {
                i++;
            }
            if (i == this.buffers.size()) {
                this.keyFrames.clear();
                this.buffers.clear();
            } else if (i == 0) {
                while (this.keyFrames.size() > 1) {
                    this.keyFrames.pollFirst();
                }
            } else {
                this.keyFrames.clear();
                while (true) {
                    i--;
                    if (i > 0) {
                        this.buffers.pollFirst();
                    } else {
                        return;
                    }
                }
            }
        }
    }

    public final void add(CollectionHelper collectionHelper) {
        this.buffers.addLast(collectionHelper);
        // Set to the newest item's time, even when that is smaller than an earlier one.
        this.largestTimestamp = collectionHelper.timeUs;
        if (collectionHelper.isLast) {
            this.flushed = true;
        }
    }

    public final long peekTimestamp(long timeUs) {
        // Moves keyFrames at or after timeUs back in order. With keyFrames 100, 200, 300 and
        // timeUs 150, buffers gain 200 and 300 at the front, 100 is dropped, and 200 is returned.
        while (!this.keyFrames.isEmpty() && timeUs <= this.keyFrames.peekLast().timeUs) {
            this.buffers.addFirst(this.keyFrames.pollLast());
        }
        this.keyFrames.clear();
        if (!this.buffers.isEmpty()) {
            timeUs = this.buffers.peekFirst().timeUs;
        }
        return timeUs;
    }

    public final CollectionHelper poll() {
        return this.buffers.pollFirst();
    }
}
