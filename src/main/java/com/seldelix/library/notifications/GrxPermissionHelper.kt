/*
 * Connects process foreground events to a permission popup flow. After registerLifecycleObserver
 * adds it to the process lifecycle, each ON_START on API 33 and above subscribes to permission
 * results on the background scheduler and re-issues the request for pendingTag, if one is set.
 * Below API 33 it reports the permission as handled at once. pendingTag is read only at ON_START,
 * while permissionCallback is read when a result arrives, so the callback can be set later than
 * the tag.
 */
package com.seldelix.library.notifications

import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import callback.PermissionCallback
import config.PermissionPopupConfig
import interactor.PermissionPopupInteractor
import io.reactivex.rxjava3.core.Scheduler
import logging.Logger2 as Logger
import observer.NextObserver
import parser.PopupConfigParser
import preferences.PreferenceGateway

class GrxPermissionHelper(
    val preferenceGateway: PreferenceGateway,
    private val permissionPopupInteractor: PermissionPopupInteractor,
    private val backgroundThreadScheduler: Scheduler,
) : LifecycleObserver {
    
    /**
     * Requested again on each ON_START. Nothing here clears it, so the request repeats until a
     * caller resets it.
     */
    var pendingTag : String? = null

    var permissionCallback : PermissionCallback?  = null

    private var resultObserver : NextObserver<Boolean>? = null

    /**
     * Parsed once, on first access, so later changes to the saved config are not picked up.
     */
    private val popupConfig : PermissionPopupConfig by lazy {
        PopupConfigParser.parse(preferenceGateway.getSavedPopupConfig())
    }
    
    fun registerLifecycleObserver() {
        val lifecycleOwner = ProcessLifecycleOwner.get()
        lifecycleOwner.lifecycle.addObserver(this)
    }
    
    /**
     * Runs on every process ON_START, so each return to the foreground replaces the result observer and
     * repeats any pending request.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun getPermissionPopupConfig() {
        Logger.debug("NotificationPermission", "App in foreground")
        if (Build.VERSION.SDK_INT >= 33)   {
            // Disposing the previous subscription keeps at most one result observer alive across
            // repeated foreground events.
            resultObserver?.dispose()
            resultObserver = permissionPopupInteractor.observePermissionResult().observeOn(backgroundThreadScheduler).subscribeWith(object : NextObserver<Boolean>() {
                override fun onNext(t: Boolean) {
                    permissionCallback?.onPermissionHandled()
                    // one result is enough, stop observing
                    dispose()
                }
                
            })
            // The subscription is set up before the request so that a result from this request
            // already has an observer waiting.
            pendingTag?.let {
                permissionPopupInteractor.requestPermission(it)
            }
        }  else Unit.let {
            // On older API levels there is nothing to request, so the callback is told at once
            // that the request is handled.
            permissionCallback?.onPermissionHandled()
        }
    }
}
