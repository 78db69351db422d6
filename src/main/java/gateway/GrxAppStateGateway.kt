/*
 * Declares setters for the app's foreground flag and foreground time, and a Subject of GrxAppState
 * values.
 */
package gateway

import com.seldelix.entity.keys.GrxAppState
import io.reactivex.rxjava3.subjects.Subject

interface GrxAppStateGateway {
    fun setAppForeground(foreground: Boolean)
    fun setForegroundTime(time: Long)
    fun appStateSubject(): Subject<GrxAppState>
}
