/*
 * Holds one recommended video's fields as a data class whose properties are all mutable and
 * default to an empty string or zero, so it can be built without arguments.
 */
package `in`.slike.player.v3core.model

/**
 * Equality, hashCode and copy cover every constructor property, so changing a field alters the
 * hash; duration, score and vidDate stay unparsed strings.
 */
data class RecommendVidData(
    var channel: String = "",
    var description: String = "",
    var duration: String = "",
    var image: String = "",
    var input_word_count: Int = 0,
    var k: String = "",
    var msid: Int = 0,
    var product: Int = 0,
    var ralgo: String = "",
    var recency: Int = 0,
    var rm: String = "",
    var rmn: String = "",
    var rtype: String = "",
    var score: String = "",
    var thumb: String = "",
    var seopath: String = "",
    var title: String = "",
    var url: String = "",
    var vidAgency: String = "",
    var vidDate: String = "",
    var word_count: Int = 0
)
