/*
 * Singleton that holds session keys and the last ad and media journey codes, and sends codes,
 * errors and polling data through the CommonJourney helpers. The four-argument setUpKeys starts a
 * fresh shared map holding lts and apikey. The two-argument setUpKeys then sets the media id and,
 * unless the other form ran just before, a new lts. Status sends accept only rising codes, and
 * error sends map a code through ErrorCodes. Status and error sends return msg without sending
 * when canSendData is false, but sendPolling skips that check.
 */
package `in`.slike.player.v3core.commoncore

import android.text.TextUtils

object Communicate {
    /**
     * Set by the four-argument setUpKeys so that the next two-argument call keeps that lts. The
     * two-argument call then clears it.
     */
    private var changeLts: Boolean = false
    private var baseUrl: String = ""
    /**
     * Last accepted media code; it is 0 after a reset.
     */
    private var lastVJ = 0
    /**
     * Last accepted ad code; it is 0 after a reset, after 2000 or after an ad error.
     */
    private var lastAJ = 0
    private var mediaId = ""
    private var ss: String = ""
    private var lts: String = ""
    private var apiKey: String = ""
    private var canSendData: Boolean = true
    /**
     * Lets static data go out only on the first accepted staticData send after it is set true.
     */
    private var firstApiCall: Boolean = true
    private var cid = ""
    private var cpss = ""
    private var ctype = ""
    /**
     * Returned instead of a server reply whenever a send is skipped.
     */
    private val msg: String =
        "You have blocked sdk to share data/ You are sending code less than the previous one."

    /**
     * Shared key map that is passed into every JourneyData. It is replaced by the four-argument
     * setUpKeys.
     */
    private var jDataMap: java.util.HashMap<String, String> = HashMap()

    @JvmStatic
    fun setComponentKeys(cpss: String, ctype: String, cid: String) {
        this.cpss = cpss
        this.cid = cid
        this.ctype = ctype
        jDataMap["ctype"] = this.ctype
        jDataMap["cpss"] = this.cpss
        jDataMap["cid"] = this.cid
    }


    @JvmStatic
    fun setAdt(adt: String) {
        // An empty adt is ignored, so any earlier value stays in the map.
        if (!TextUtils.isEmpty(adt)) {
            jDataMap["adt"] = adt
        }
    }

    @JvmStatic
    fun setSS(ss: String) {
        this.ss = ss
        jDataMap["ss"] = this.ss
    }

    @JvmStatic
    suspend fun sendAdStatus(jCode: Int): String {
        // A 1900 or 2040 followed by 2000 only resets lastAJ and sends nothing. This check runs
        // even when canSendData is false.
        if (lastAJ == 1900 && jCode == 2000 || lastAJ == 2040 && jCode == 2000) {
            lastAJ = 0
            return msg
        }
        if (!canSendData)
            return msg
        // Codes must rise: with lastAJ at 1200, a code of 1300 passes but 1100 is dropped. After
        // 1301, 1302, 1321 or 1322, any code passes.
        if (jCode > lastAJ || lastAJ == 1321 || lastAJ == 1322 || lastAJ == 1301 || lastAJ == 1302) {
            if (2000 == jCode)
                lastAJ = 0
            else
                lastAJ = jCode
            // 2000 resets lastAJ to 0 and is not sent.
            return if (jCode != 2000) onAdStatus(JourneyData(jDataMap, jCode), baseUrl) else msg
        }
        return msg
    }

    /**
     * Follows the same rules as the one-argument form and also passes hashMap to JourneyData.
     */
    @JvmStatic
    suspend fun sendAdStatus(jCode: Int, hashMap: HashMap<String, String>): String {
        if (lastAJ == 1900 && jCode == 2000 || lastAJ == 2040 && jCode == 2000) {
            lastAJ = 0
            return msg
        }
        if (!canSendData)
            return msg
        if (jCode > lastAJ || lastAJ == 1321 || lastAJ == 1322 || lastAJ == 1301 || lastAJ == 1302) {
            if (2000 == jCode)
                lastAJ = 0
            else
                lastAJ = jCode
            return if (jCode != 2000) onAdStatus(
                JourneyData(
                    jDataMap,
                    jCode,
                    hashMap
                ), baseUrl
            ) else msg
        }
        return msg

    }

    @JvmStatic
    suspend fun sendAdError(jCode: Int): String {
        if (!canSendData)
            return msg
        // Ad error codes missing from the table become 99.
        val backCode: Int = ErrorCodes.adErrorCodes.get(jCode) ?: 99

        // Keeps the hundreds of the last ad code and adds the mapped error
        val journeyCode: Int = backCode + (lastAJ - (lastAJ % 100))
        // Example: with lastAJ at 1305 and jCode 402, the result is 96 + 1300 = 1396. Clearing
        // lastAJ then lets any later positive ad code pass the rising check.
        lastAJ = 0

        return onAdStatus(JourneyData(jDataMap, journeyCode), baseUrl)
    }

    /**
     * Same as the one-argument form plus hashMap. With lastAJ at 0, the journey code is just the
     * mapped value, such as 71 for 100.
     */
    @JvmStatic
    suspend fun sendAdError(jCode: Int, hashMap: HashMap<String, String>): String {
        if (!canSendData)
            return msg
        val backCode: Int = ErrorCodes.adErrorCodes.get(jCode) ?: 99

        val journeyCode: Int = backCode + (lastAJ - (lastAJ % 100))
        lastAJ = 0

        return onAdStatus(
            JourneyData(
                jDataMap,
                journeyCode,
                hashMap
            ), baseUrl
        )
    }

    @JvmStatic
    suspend fun sendMediaStatus(jCode: Int, staticData: String): String {
        if (!canSendData)
            return msg
        // Same rising rule and exceptions as the ad path, but here 2000 is still sent and only
        // resets lastVJ.
        if (jCode > lastVJ || lastVJ == 1321 || lastVJ == 1322 || lastVJ == 1301 || lastVJ == 1302) {
            if (2000 == jCode)
                lastVJ = 0
            else
                lastVJ = jCode
            // Static data is prefixed with "&" only while firstApiCall is true; every later call
            // sends an empty string.
            val data = if (firstApiCall) "&" + staticData else ""
            firstApiCall = false
            return onMediaStatus(JourneyData(jDataMap, jCode), data, baseUrl)
        }
        return msg
    }

    /**
     * Keeps the rising rule but stores 2000 as lastVJ instead of clearing it. This form never
     * sends static data or clears firstApiCall.
     */
    @JvmStatic
    suspend fun sendMediaStatus(jCode: Int, hashMap: HashMap<String, String>): String {
        if (!canSendData)
            return msg
        if (jCode > lastVJ || lastVJ == 1321 || lastVJ == 1322 || lastVJ == 1301 || lastVJ == 1302) {
            lastVJ = jCode
            return onMediaStatus(JourneyData(jDataMap, jCode, hashMap), "", baseUrl)
        }
        return msg
    }

    @JvmStatic
    suspend fun sendMediaError(jCode: Int, error: ERROR): String {
        if (!canSendData)
            return msg
        // The error kind picks which table is used; codes missing from it become 99.
        val backCode: Int = when (error) {
            ERROR.HTTP -> ErrorCodes.httpErrorCodes.get(jCode) ?: 99
            ERROR.MEDIA -> ErrorCodes.mediaErrorCodes.get(jCode) ?: 99
            ERROR.OTHER -> ErrorCodes.otherErrorCodes.get(jCode) ?: 99
        }

        // Example: with lastVJ at 1204 and HTTP 404, the result is 54 + 1200 = 1254. Unlike
        // sendAdError, lastVJ is not cleared.
        val journeyCode: Int = backCode + (lastVJ - (lastVJ % 100))

        return onMediaStatus(JourneyData(jDataMap, journeyCode), "", baseUrl)
    }

    @JvmStatic
    fun setUpKeys(lts: String, mediaId: String, canSendData: Boolean) {
        // Right after the four-argument setUpKeys, the lts passed here is ignored once. Otherwise
        // a new lts also re-enables the static-data send.
        if (changeLts) {
            changeLts = false
        } else {
            firstApiCall = true
            this.lts = lts
            jDataMap["lts"] = lts
        }
        this.mediaId = mediaId
        this.canSendData = canSendData
        // Both codes reset for each new media id, so its first codes pass the rising check.
        lastVJ = 0
        lastAJ = 0
        ss = ""
        jDataMap.remove("ss")
        jDataMap["k"] = mediaId
    }

    @JvmStatic
    fun setUpKeys(baseUrl: String, lts: String, apiKey: String, canSendData: Boolean) {
        this.baseUrl = baseUrl
        this.lts = lts
        this.apiKey = apiKey
        this.canSendData = canSendData
        changeLts = true
        lastVJ = 0
        lastAJ = 0
        ss = ""
        // The new map drops k, ss, adt and the component keys, so setComponentKeys, setAdt and
        // setSS must be called again if those keys are wanted.
        jDataMap = HashMap()
        jDataMap["lts"] = this.lts
        jDataMap["apikey"] = this.apiKey
    }

    @JvmStatic
    suspend fun sendPolling(hashMap: HashMap<String, String>): String {
        // Sends lastVJ as the code and ignores canSendData.
        return onStaticData(JourneyData(jDataMap, lastVJ, hashMap), baseUrl)
    }

}
