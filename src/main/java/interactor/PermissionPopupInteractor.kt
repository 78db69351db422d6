package interactor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import logging.Logger2
import tracker.LifecycleTracker

/**
 * Asks for the notification permission (API 33+) and publishes whether it is granted.
 */
open class PermissionPopupInteractor(private val context: Context) {

    private val permissionResult = PublishSubject.create<Boolean>().toSerialized()

    open fun observePermissionResult(): Observable<Boolean> = permissionResult

    /**
     * Shows the system prompt when the permission is missing, on the resumed activity or, at a
     * process start, on the activity that resumes next; then publishes the permission state.
     * [tag] names what asked for it.
     */
    open fun requestPermission(tag: String) {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        if (granted || Build.VERSION.SDK_INT < 33) {
            permissionResult.onNext(granted)
            return
        }
        LifecycleTracker.whenResumed { activity ->
            Logger2.debug("NotificationPermission", "requesting permission for $tag")
            ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_CODE)
            permissionResult.onNext(false)
        }
    }

    companion object {
        const val REQUEST_CODE = 7301
    }
}
