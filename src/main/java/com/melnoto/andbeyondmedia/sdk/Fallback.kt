package com.melnoto.andbeyondmedia.sdk

import za.c_2

/**
 * Every field is optional and defaults to null when absent.
 */
data class Fallback(
    @c_2("firstlook") val firstlook: Int? = null,
    @c_2("other") val other: Int? = null,
    @c_2("banners") val banners: List<Banner>? = null
) {
    data class Banner(
        @c_2("width") var width: String? = null,

        @c_2("height") var height: String? = null,
        @c_2("image")
        val image: String? = null,

        @c_2("url")
        val url: String? = null,

       @c_2("tag")
       private val tag: String? = null
    ) {

        // Wraps the tag URL in a script element, or null when there is no tag
        fun getScriptSource(): String? {
            // An empty tag also gives null. Tag "a.js" gives a script with SRC="a.js".
            return if (tag != null && tag.isNotEmpty()) {
                String.format(
                    "<SCRIPT language='JavaScript1.1' SRC=\"%s\" attributionsrc ></SCRIPT>",
                    tag
                )
            } else null


        }
    }
}
