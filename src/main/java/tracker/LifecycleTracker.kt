package tracker

import android.app.Activity
import com.seldelix.entity.tracker.SeldeLixEvent
import logging.Logger2
import java.lang.ref.WeakReference

/**
 * Tracks the activity lifecycle as auto-collected events and keeps the resumed activity.
 */
object LifecycleTracker {

    private var resumed: WeakReference<Activity>? = null
    private val onResume = mutableListOf<(Activity) -> Unit>()

    @JvmStatic
    var lastEvent: SeldeLixEvent? = null
        private set

    /** The activity that is resumed now, or null. */
    @JvmStatic
    val resumedActivity: Activity?
        get() = resumed?.get()

    /** Runs [action] on the resumed activity now, or else on the next activity that resumes. */
    @JvmStatic
    fun whenResumed(action: (Activity) -> Unit) {
        resumedActivity?.let(action) ?: onResume.add(action)
    }

    @JvmStatic
    fun trackCreated(activity: Activity) = track("activity_created", activity)

    @JvmStatic
    fun trackResumed(activity: Activity) {
        resumed = WeakReference(activity)
        track("activity_resumed", activity)
        onResume.toList().also { onResume.clear() }.forEach { it(activity) }
    }

    @JvmStatic
    fun trackPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
        track("activity_paused", activity)
    }

    @JvmStatic
    fun trackDestroyed(activity: Activity) = track("activity_destroyed", activity)

    private fun track(name: String, activity: Activity) {
        val event = SeldeLixEvent.create(name, true, false, null, mapOf<String, Any>("activity" to activity.javaClass.name))
        lastEvent = event
        Logger2.log("SeldeLixEvent", event.toString())
    }
}
