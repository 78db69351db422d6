/*
 * Holds one process-wide ad state that starts at IDLE with isImaAdPlaying false; nothing here
 * limits which state changes are allowed.
 */
package `in`.slike.player.v3.ads

object ImaAdState {
    sealed class State {
        class IDLE : State()
        class LOADED : State()
        class PLAYING : State()
        class PAUSED : State()
        class ERROR : State()
        class COMPLETED : State()
        class STOPED : State()
    }

    var currentState: State = State.IDLE()
    var isImaAdPlaying: Boolean = false
}
