/*
 * Turns each activity's resume and pause into foreground and background updates on the app-state
 * gateway, and passes create, resume, pause and destroy events to LifecycleTracker.
 * registerCallbacks hooks these into the Application once per instance. Started, stopped and
 * save-state events are ignored.
 */
package com.seldelix.library.callbacks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import com.seldelix.entity.keys.GrxAppState
import gateway.GrxAppStateGateway
import logging.Logger2
import tracker.LifecycleTracker

class SeldeLixActivityLifecycleCallback constructor (
    private val grxAppStateGateway: GrxAppStateGateway
) : LifecycleObserver {

    /**
     * Set only after a non-null application is accepted, so a call with null does not block a
     * later real registration.
     */
    private var registered = false

    /**
     * Registers Activity Lifecycle Callback
     */
    @Synchronized
    fun registerCallbacks(application: Application?) {
        if (application == null) {
            Logger2.log("SeldeLixEvent", "Application instance is null/system API is too old")
            return
        }
        // The synchronized method and this flag together mean that concurrent or repeated calls
        // add the callbacks at most once.
        if (registered) {
            Logger2.log("SeldeLixEvent", "Lifecycle callbacks have already been registered")
            return
        }
        registered = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                LifecycleTracker.trackCreated(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            // Moving from activity A to activity B normally pauses A before resuming B, so
            // subscribers see BACKGROUND then FOREGROUND even though the app stayed on screen.
            override fun onActivityResumed(activity: Activity) {
                Logger2.log(
                    "SeldeLixEvent",
                    "setting app foreground true, thread : " + Thread.currentThread().name + " , " + grxAppStateGateway
                )
                grxAppStateGateway.setAppForeground(true)
                grxAppStateGateway.appStateSubject().onNext(GrxAppState.FOREGROUND)
                LifecycleTracker.trackResumed(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                Logger2.log(
                    "SeldeLixEvent",
                    "setting app foreground false, thread : " + Thread.currentThread().name + " , " + grxAppStateGateway
                )
                // The flag is cleared before BACKGROUND is published, so subscribers that read it
                // see false.
                grxAppStateGateway.setAppForeground(false)
                grxAppStateGateway.appStateSubject().onNext(GrxAppState.BACKGROUND)
                LifecycleTracker.trackPaused(activity)
            }

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                LifecycleTracker.trackDestroyed(activity)
            }
        })
        Logger2.log("SeldeLixEvent", "Activity Lifecycle Callback successfully registered")
    }
}
