/*
 * Ad request settings: a tag URI plus optional VAST XML, a VMAP flag and a list of tags tied to
 * time offsets.
 */
package `in`.slike.player.v3.ads

import java.util.ArrayList

data class ImaAdConfigData constructor(
    val adTagUri: String, val vastXml: String = "", val isVmap: Boolean = false,
    val list: ArrayList<CustomImaAdData<String>>? = null
)
