package `in`.slike.player.v3core.commoncore

/** Kind of a media error; picks the code table. */
enum class ERROR { HTTP, MEDIA, OTHER }
