package `in`.slike.player.v3core.commoncore

/** User-action requirement for playback. */
enum class UAR(private val type: Int) {
    REQUIRED(1), NOT_REQUIRED(0), CLICK_RECEIVED(2);

    fun getType(): Int = type
}
