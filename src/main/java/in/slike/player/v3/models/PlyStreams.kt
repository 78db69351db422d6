/*
 * Plain mutable holder for one media item's stream details, with every field defaulting to null,
 * zero or empty.
 */
package `in`.slike.player.v3.models

class PlyStreams {
    var sec: Boolean? = null
    var at: String? = null
    var aspect: Int? = null
    var ut: Int = 0
    var hls: PlyHls? = null
    var mp4s: List<String>? = null
    var dur: Int? = null
    var rid: String? = null
    var sid: String = ""
}
