/*
 * Tests GrxPermissionHelper's notification permission flow. startApp follows a cold start: the
 * activity callbacks are registered, a pending tag is set and the process observer is registered,
 * then the launcher is created and started, the process start is delivered, and only then is the
 * launcher resumed. permissionCallback counts each reported result in handled. Tests cover
 * prompting on API 33, an already granted permission, a missing pending tag and an older API
 * level.
 */
package com.seldelix.library.notifications

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import callback.PermissionCallback
import com.ixvevel.languages.activity.LanguageMainActvity
import com.seldelix.gatewayimpl.GrxAppStateGatewayImpl
import com.seldelix.library.callbacks.SeldeLixActivityLifecycleCallback
import io.reactivex.rxjava3.schedulers.Schedulers
import interactor.PermissionPopupInteractor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import preferences.PreferenceGateway
import tracker.LifecycleTracker

@RunWith(RobolectricTestRunner::class)
class GrxPermissionHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val interactor = PermissionPopupInteractor(app)
    /**
     * The trampoline scheduler runs the helper's work on the test thread, so results arrive before
     * the assertions.
     */
    private val helper = GrxPermissionHelper(PreferenceGateway(app), interactor, Schedulers.trampoline())
    private var handled = 0

    init {
        // Set in init, before any test runs, so every result the helper reports is counted.
        helper.permissionCallback = PermissionCallback { handled++ }
    }

    /**
     * The process lifecycle registry is shared across tests, which is why removeHelper detaches
     * the observer.
     */
    private val processLifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /**
     * Registers the activity callbacks first so that the resume performed by setup is seen by
     * them.
     */
    private fun resumedActivity(): Activity {
        SeldeLixActivityLifecycleCallback(GrxAppStateGatewayImpl()).registerCallbacks(app)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun removeHelper() = processLifecycle.removeObserver(helper)

    /** Starts the SDK as its host does with the application, then the launcher as Android does. */
    private fun startApp(): Activity {
        // a new process has no resumed activity (earlier tests may leave one behind)
        LifecycleTracker.resumedActivity?.let { LifecycleTracker.trackPaused(it) }
        SeldeLixActivityLifecycleCallback(GrxAppStateGatewayImpl()).registerCallbacks(app)
        helper.pendingTag = "welcome"
        // CREATED makes the later ON_START a valid transition.
        processLifecycle.currentState = Lifecycle.State.CREATED
        helper.registerLifecycleObserver()
        // Only created and started here; the resume comes after the process ON_START, in the order
        // Android uses.
        val launcher = Robolectric.buildActivity(LanguageMainActvity::class.java).create().start()
        // ProcessLifecycleOwner starts the process once the first activity has started
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // The launcher is resumed and shown last, and it is returned for the permission request
        // checks.
        return launcher.postCreate(null).resume().visible().get()
    }

    @Test
    fun onApi33AppStartPromptsTheLauncherForThePendingTagAndReportsOnce() {
        val launcher = startApp()
        // The request is made on the launcher, for POST_NOTIFICATIONS only.
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(launcher).lastRequestedPermission.requestedPermissions)
        assertEquals(1, handled)
        // the observer stopped after its first result
        interactor.requestPermission("again")
        // A further request after the first result does not reach the callback again.
        assertEquals(1, handled)
    }

    @Test
    fun withThePermissionGrantedNothingIsAskedAndTheCallbackIsTold() {
        // Granted before the app starts, so the helper reports the result without asking.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(startApp()).lastRequestedPermission)
        assertEquals(1, handled)
    }

    @Test
    fun withoutAPendingTagNothingIsRequested() {
        val activity = resumedActivity()
        // With no pendingTag, no request is made and nothing is reported.
        helper.getPermissionPopupConfig()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(0, handled)
    }

    @Test
    fun belowApi33TheCallbackIsToldAtOnce() {
        // SDK_INT 32 takes the path for releases before 33, and the finally block sets 35 so that
        // later tests run at that level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            helper.pendingTag = "welcome"
            helper.getPermissionPopupConfig()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // Below 33 the callback is told at once, with no request.
        assertEquals(1, handled)
    }
}
