/*
 * Holds one journey's code, its base query pairs and optional extra pairs.
 */
package `in`.slike.player.v3core.commoncore

import java.util.HashMap

data class JourneyData(var initialData:HashMap<String ,String> , var jCode:Int , var hashMap: HashMap<String , String>? = null)
