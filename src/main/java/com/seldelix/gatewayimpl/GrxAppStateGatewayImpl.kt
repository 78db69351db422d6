package com.seldelix.gatewayimpl

import com.seldelix.entity.keys.GrxAppState
import gateway.GrxAppStateGateway
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

/**
 * Holds whether the app is in the foreground and since when, and the subject on which the
 * lifecycle callbacks publish each state change right after they set the flag.
 */
class GrxAppStateGatewayImpl : GrxAppStateGateway {

    @Volatile
    var isAppForeground = false
        private set

    @Volatile
    var foregroundTime = 0L
        private set

    private val appState: Subject<GrxAppState> = PublishSubject.create<GrxAppState>().toSerialized()

    override fun setAppForeground(foreground: Boolean) {
        isAppForeground = foreground
    }

    override fun setForegroundTime(time: Long) {
        foregroundTime = time
    }

    override fun appStateSubject(): Subject<GrxAppState> = appState
}
