package managers

/**
 * The MREC-plus ad's settings from the master feed: its unit and size, when it closes itself,
 * and its caps. A session is eligible once [sessionGap] sessions have passed since the last
 * eligible one; an eligible session shows at most [sessionCap] ads, a day at most [dailyCap].
 */
class MrecPlusSettings(
    private val adUnitId: String?,
    private val closeAfterSeconds: Int?,
    private val adWidth: Int?,
    private val adHeight: Int?,
    private val sessionGap: Int,
    private val sessionCap: Int,
    private val dailyCap: Int
) {
    fun adUnitId(): String? = adUnitId
    fun closeAfterSeconds(): Int? = closeAfterSeconds
    fun adWidth(): Int? = adWidth
    fun adHeight(): Int? = adHeight
    fun isSessionEligible(sessionCount: Int): Boolean = sessionCount >= sessionGap
    fun canShow(sessionCount: Int, dailyCount: Int): Boolean = sessionCount < sessionCap && dailyCount < dailyCap
}
