package work.constraints

import androidx.work.Logger

internal object ConstraintsTrackerTags {
    /**
     * Generic top level tag.
     */
    val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
}
