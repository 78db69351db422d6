package com.seldelix.library.notifications

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import callback.PermissionCallback
import com.seldelix.gatewayimpl.GrxAppStateGatewayImpl
import com.seldelix.library.callbacks.SeldeLixActivityLifecycleCallback
import io.reactivex.rxjava3.schedulers.Schedulers
import interactor.PermissionPopupInteractor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import preferences.PreferenceGateway

@RunWith(RobolectricTestRunner::class)
class GrxPermissionHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val interactor = PermissionPopupInteractor(app)
    private val helper = GrxPermissionHelper(PreferenceGateway(app), interactor, Schedulers.trampoline())
    private var handled = 0

    init {
        helper.permissionCallback = PermissionCallback { handled++ }
    }

    private val processLifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    private fun resumedActivity(): Activity {
        SeldeLixActivityLifecycleCallback(GrxAppStateGatewayImpl()).registerCallbacks(app)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun onApi33AppStartPromptsForThePendingTagAndReportsOnce() {
        val activity = resumedActivity()
        helper.pendingTag = "welcome"
        processLifecycle.currentState = Lifecycle.State.CREATED
        helper.registerLifecycleObserver()
        // the process comes to the foreground
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)

        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals(1, handled)
        // the observer stopped after its first result
        interactor.requestPermission("again")
        assertEquals(1, handled)
    }

    @Test
    fun withoutAPendingTagNothingIsRequested() {
        val activity = resumedActivity()
        helper.getPermissionPopupConfig()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(0, handled)
    }

    @Test
    fun belowApi33TheCallbackIsToldAtOnce() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            helper.pendingTag = "welcome"
            helper.getPermissionPopupConfig()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertEquals(1, handled)
    }
}
