/*
 * Describes fallback ad content parsed with Gson: two integer settings and a list of banners. Each
 * banner carries a size, image, click URL and an optional tag. A banner's tag is private and is
 * only exposed wrapped as script markup.
 */
package com.melnoto.andbeyondmedia.sdk

import com.google.gson.annotations.SerializedName

data class Fallback(
    @SerializedName("firstlook") val firstlook: Int? = null,
    @SerializedName("other") val other: Int? = null,
    @SerializedName("banners") val banners: List<Banner>? = null
) {
    data class Banner(
        @SerializedName("width") var width: String? = null,

        @SerializedName("height") var height: String? = null,
        @SerializedName("image")
        val image: String? = null,

        @SerializedName("url")
        val url: String? = null,

       @SerializedName("tag")
       private val tag: String? = null
    ) {

        // Wraps the tag URL in a script element, or null when there is no tag
        fun getScriptSource(): String? {
            // An empty tag is treated like a missing one. For tag "ad.js" the result is a script
            // element whose SRC is "ad.js", with the attributionsrc attribute added.
            return if (tag != null && tag.isNotEmpty()) {
                String.format(
                    "<SCRIPT language='JavaScript1.1' SRC=\"%s\" attributionsrc ></SCRIPT>",
                    tag
                )
            } else null


        }
    }
}
