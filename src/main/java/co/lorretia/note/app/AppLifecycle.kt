/*
 * Counts started activities to tell when the whole app moves between foreground and background. It
 * calls onAppBecomeForeground when the count rises to one and onAppBecomeBackground when it falls
 * to zero. Stops caused by configuration changes are ignored in both directions. On each resume it
 * also notifies a ProtectionActivity, but only when a different activity instance than the last
 * one resumes.
 */
package co.lorretia.note.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import co.lorretia.nimbusnote.activities.base.interfaces.ProtectionActivity

import com.norneno.nimbussdk.app.NimbusSDKApplication

abstract class AppLifecycle : NimbusSDKApplication(), Application.ActivityLifecycleCallbacks {

    private var activityReferences = 0
    private var isActivityChangingConfigurations = false

    /**
     * Holds the toString of the last resumed activity; it is cleared on background so the next
     * resume notifies again.
     */
    private var lastResumedActivity : String = ""

    abstract fun onAppBecomeForeground()

    protected open fun onAppBecomeBackground() {
        lastResumedActivity = ""
    }

    override fun onCreate() {
        super.onCreate()

        registerActivityLifecycleCallbacks(this)

        val process = ProcessLifecycleOwner.get()
        process.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onBackground() {
                onAppBecomeBackground()
            }
        })
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        // Example: a single activity rotating stops (count 0, flag true, no background call) and
        // its new instance starts (count 1, flag still true), so no foreground call is made
        // either.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            onAppBecomeForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) {

        if (lastResumedActivity == activity.toString()) {
            return
        }

        lastResumedActivity = activity.toString()

        if (activity is ProtectionActivity) {
            activity.onForeground()
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        isActivityChangingConfigurations = activity.isChangingConfigurations
        val needToShowPasscode = !isActivityChangingConfigurations
        if (--activityReferences == 0 && needToShowPasscode) {
            onAppBecomeBackground()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
