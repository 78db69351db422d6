/*
 * Thin suspend wrappers that each build a JourneyApi and send journey data. Ad codes go under
 * "aj", media codes under "vj" together with any static data, and static data can also be sent on
 * its own.
 */
package `in`.slike.player.v3core.commoncore

internal suspend fun onAdStatus(jData: JourneyData, baseUrl: String): String {
    val journeyApi = JourneyApi()
    return journeyApi.sendJourneyCode(jData, "aj", "", baseUrl)
}

internal suspend fun onMediaStatus(jData: JourneyData, staticData: String, baseUrl: String): String {
    // Copies initialData and removes "adt" from the copy only, so the map it was built from keeps
    // its ad type.
    jData.initialData = HashMap(jData.initialData).apply { remove("adt") }
    val journeyApi = JourneyApi()
    return journeyApi.sendJourneyCode(jData, "vj", staticData, baseUrl)
}

internal suspend fun onStaticData(jData: JourneyData, baseUrl: String): String {
    val journeyApi = JourneyApi()
    return journeyApi.sendStaticData(jData, baseUrl)
}
