package model

/**
 * One page of a web story: an image (type 1) or a video (type 2), shown for [duration] seconds,
 * with its description placed at [position] ("top" or "bottom").
 */
data class DetailItem(
    val type: Int = TYPE_IMAGE,
    val pageIndex: Int = 0,
    val duration: Int = 0,
    val imageUrl: String? = null,
    val playUrl: String? = null,
    val description: String? = null,
    val position: String? = null,
    val animation: String = ""
) {
    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}
