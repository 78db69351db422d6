package `in`.slike.player.v3.models

/** The HLS entry of a Shorts item's streams: its playlist URL. */
class PlyHls {
    var u: String? = null
}
