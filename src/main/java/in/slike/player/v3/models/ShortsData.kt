/*
 * Mutable holder for one short-video item: cdn starts as an empty list, and streams can carry a
 * nested PlyStreams.
 */
package `in`.slike.player.v3.models

class ShortsData {
    var mid: String = ""
    var poster: String? = null
    var cdn: ArrayList<String> = ArrayList()
    var name: String? = null
    var image: String? = null
    var description: String? = null
    var thumb: String? = null
    var msid: String?=null
    var playerImg: String? = null
    var path: String? = null
    var streams: PlyStreams? = null
}
