package common

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.dialogs.AppUtils
import com.fenbevik.obvito.ui.others.setting.PasscodeActivity

/**
 * Keeps the started activities to tell when the whole app went to the background. The resume that
 * follows (MainActivity.onResume calls track) brings up the passcode screen in unlock mode when a
 * passcode is set.
 */
object AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
    // The application the callbacks are registered with (a test run may bring a new one).
    private var application: Application? = null
    // Activities stopped without having been seen started (before registration) change nothing.
    private val started = HashSet<Activity>()
    private var wentToBackground = false

    fun track(activity: Activity) {
        if (application !== activity.application) {
            // The calling activity is already started, so it is added here.
            application?.unregisterActivityLifecycleCallbacks(this)
            application = activity.application
            started.clear()
            wentToBackground = false
            started.add(activity)
            activity.application.registerActivityLifecycleCallbacks(this)
        }
        if (wentToBackground) {
            wentToBackground = false
            if (AppUtils.getSetting(activity, "passcode_setting") == 1) {
                val intent = Intent(activity, PasscodeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra(PasscodeActivity.ARG_MODE, PasscodeActivity.VERIFY_PASSCODE)
                activity.startActivity(intent)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        started.add(activity)
        // Coming back onto the passcode screen is already the lock the return asks for, so
        // unlocking does not ask a second time.
        if (activity is PasscodeActivity) wentToBackground = false
    }

    override fun onActivityStopped(activity: Activity) {
        // A configuration change stops and restarts the activity without leaving the app.
        if (started.remove(activity) && started.isEmpty() && !activity.isChangingConfigurations) {
            wentToBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
