/*
 * Reports app-wide foreground and background transitions, as seen by the process lifecycle, to the
 * app-state gateway. init stores the project id and schedules registration on the main thread.
 * After that, ON_START and ON_STOP events drive the two handler methods, which update the
 * foreground flag and publish the matching state.
 */
package com.seldelix.gatewayimpl

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.seldelix.entity.keys.GrxAppState
import gateway.GrxAppStateGateway
import gateway.GrxApplicationLifecycleGateway
import gateway.GrxCustomPopupHelperGateway
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import logging.Logger2
import observers.Observer

class GrxApplicationLifecycleGatewayImpl constructor(
    private val grxAppStateGateway: GrxAppStateGateway,
    private val grxCustomPopupHelperGateway: dagger.Lazy<GrxCustomPopupHelperGateway>
) : GrxApplicationLifecycleGateway, LifecycleObserver {
    private var projectId: String = ""
    override fun init(projectId: String) {
        this.projectId = projectId
        // Registers this instance with the process lifecycle, then disposes the one-shot observer.
        Observable.just(Unit)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Observer<Unit>() {
                    override fun onNext(t: Unit) {
                        // Lifecycle observers must be added on the main thread. If the process is
                        // already started, the lifecycle replays ON_START at once, so
                        // onAppForeground can run right here with the project id already stored.
                        ProcessLifecycleOwner.get().lifecycle.addObserver(this@GrxApplicationLifecycleGatewayImpl)
                        dispose()
                    }
                }
            )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        grxAppStateGateway.setAppForeground(false)
        grxAppStateGateway.appStateSubject().onNext(GrxAppState.BACKGROUND)
        Logger2.log("GrxAppStateInteractor", "onAppBackground: ")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        Logger2.log("GrxAppStateInteractor", "App in foreground")
        // The popup gateway is resolved lazily on its first get, and popups are shown before the
        // timestamp, flag and state are updated.
        grxCustomPopupHelperGateway.get().showCustomPopups(projectId)
        grxAppStateGateway.setForegroundTime(System.currentTimeMillis())
        grxAppStateGateway.setAppForeground(true)
        grxAppStateGateway.appStateSubject().onNext(GrxAppState.FOREGROUND)
    }

}
