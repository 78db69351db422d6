/*
 * Tests how lifecycle events drive GrxAppStateGatewayImpl. SeldeLixActivityLifecycleCallback sets
 * FOREGROUND on an activity resume and BACKGROUND on a pause, and records the event in
 * LifecycleTracker. GrxApplicationLifecycleGatewayImpl, once init has run, shows the project's
 * custom popups when the process starts and sets BACKGROUND when it stops. Each test gets a new
 * gateway whose state stream is already being recorded.
 */
package com.seldelix.library.callbacks

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.seldelix.entity.keys.GrxAppState
import com.seldelix.gatewayimpl.GrxAppStateGatewayImpl
import com.seldelix.gatewayimpl.GrxApplicationLifecycleGatewayImpl
import gateway.GrxCustomPopupHelperGateway
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tracker.LifecycleTracker

@RunWith(RobolectricTestRunner::class)
class AppStateTest {

    private val app = RuntimeEnvironment.getApplication()
    private val gateway = GrxAppStateGatewayImpl()
    /**
     * Subscribed at construction, before any test step, so every state emitted during the test is
     * recorded in order.
     */
    private val states = gateway.appStateSubject().test()

    @Test
    fun activityResumeAndPauseSetTheAppStateAndAreTracked() {
        SeldeLixActivityLifecycleCallback(gateway).registerCallbacks(app)
        // setup drives the activity to resumed, and pause then moves it back.
        Robolectric.buildActivity(Activity::class.java).setup().pause()

        states.assertValues(GrxAppState.FOREGROUND, GrxAppState.BACKGROUND)
        assertFalse(gateway.isAppForeground)
        // The tracker's last recorded event is the pause.
        assertEquals("activity_paused", LifecycleTracker.lastEvent!!.eventName)
    }

    @Test
    fun aNullApplicationDoesNotBlockRegistrationAndASecondOneIsIgnored() {
        val callback = SeldeLixActivityLifecycleCallback(gateway)
        // A null application is skipped without counting as a registration, so the next call with
        // app still registers.
        callback.registerCallbacks(null)
        callback.registerCallbacks(app)
        // A repeated registration is ignored; if it were not, one resume would emit FOREGROUND
        // twice.
        callback.registerCallbacks(app)
        Robolectric.buildActivity(Activity::class.java).setup()

        states.assertValues(GrxAppState.FOREGROUND)
    }

    @Test
    fun processStartShowsTheProjectPopupsAndStopSetsBackground() {
        val popups = mutableListOf<String>()
        // The lambda supplies the popup helper, which records each project ID it is asked to show.
        val impl = GrxApplicationLifecycleGatewayImpl(gateway) {
            object : GrxCustomPopupHelperGateway {
                override fun showCustomPopups(projectId: String) {
                    popups += projectId
                }
            }
        }
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The process registry is put into CREATED so that the ON_START below is a valid next
        // transition.
        registry.currentState = Lifecycle.State.CREATED
        impl.init("p1")
        // the observer is added on the main thread
        shadowOf(Looper.getMainLooper()).idle()

        // Starting the process shows the popups for p1, sets the app to foreground and records a
        // positive foreground time.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertEquals(listOf("p1"), popups)
        assertTrue(gateway.isAppForeground)
        assertTrue(gateway.foregroundTime > 0)

        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // The stream holds only this test's changes: FOREGROUND from the start, then BACKGROUND
        // from the stop.
        states.assertValues(GrxAppState.FOREGROUND, GrxAppState.BACKGROUND)
        assertFalse(gateway.isAppForeground)
    }
}
