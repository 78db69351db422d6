/*
 * Reads and writes RichCarousal with Moshi and enforces its four non-null strings. fromJson
 * collects every known key into locals and skips unknown ones. Only after the closing brace does
 * it check that title, content, image and deeplink were all present, and then it builds the
 * object. A required key given as null fails at once with unexpectedNull, while an absent one
 * fails after the loop with missingProperty. media_type and action_buttons accept both. toJson
 * writes all six keys in declaration order.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RichCarousalJsonAdapter(moshi: Moshi) : JsonAdapter<RichCarousal>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "media_type", "title", "content", "image", "deeplink", "action_buttons"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "media_type")

    /**
     * A JSON null read through this adapter still comes back as null, so each required branch
     * below guards the result with an elvis throw.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * newParameterizedType builds the List<Action_Buttons> type so that Moshi resolves an adapter
     * for the elements; the plain List class would carry no element type.
     */
    private val nullableListOfActionButtonsAdapter: JsonAdapter<List<Action_Buttons>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Action_Buttons::class.java),
            emptySet(),
            "action_buttons"
        )

    /**
     * The capacity 34 is the exact length: 21 prefix characters, 12 for the type name and 1
     * parenthesis.
     */
    override fun toString(): String =
        StringBuilder(34).append("GeneratedJsonAdapter(").append("RichCarousal").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): RichCarousal {
        reader.beginObject()

        var mediaType: String? = null
        var title: String? = null
        var content: String? = null
        var image: String? = null
        var deeplink: String? = null
        var actionButtons: List<Action_Buttons>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> mediaType = nullableStringAdapter.fromJson(reader)
                // Example: {"title":null} stops here with unexpectedNull naming title, and no
                // later keys are read.
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title",
                    "title",
                    reader
                )
                2 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "content",
                    "content",
                    reader
                )
                3 -> image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "image",
                    "image",
                    reader
                )
                4 -> deeplink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "deeplink",
                    "deeplink",
                    reader
                )
                5 -> actionButtons = nullableListOfActionButtonsAdapter.fromJson(reader)
            }
        }

        reader.endObject()

        // The checks run in this order, so an object missing both title and image reports title.
        // Example: {"content":"a","image":"b","deeplink":"c"} fails here with missingProperty for
        // title.
        val missingTitle = title ?: throw Util.missingProperty("title", "title", reader)
        val missingContent = content ?: throw Util.missingProperty("content", "content", reader)
        val missingImage = image ?: throw Util.missingProperty("image", "image", reader)
        val missingDeeplink = deeplink ?: throw Util.missingProperty("deeplink", "deeplink", reader)

        return RichCarousal(
            media_type = mediaType,
            title = missingTitle,
            content = missingContent,
            image = missingImage,
            deeplink = missingDeeplink,
            action_buttons = actionButtons
        )
    }

    /**
     * Writes the six keys in declaration order; a null instance throws rather than producing JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, carousal: RichCarousal?) {
        if (carousal == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("media_type")
        nullableStringAdapter.toJson(writer, carousal.media_type)
        writer.name("title")
        stringAdapter.toJson(writer, carousal.title)
        writer.name("content")
        stringAdapter.toJson(writer, carousal.content)
        writer.name("image")
        stringAdapter.toJson(writer, carousal.image)
        writer.name("deeplink")
        stringAdapter.toJson(writer, carousal.deeplink)
        writer.name("action_buttons")
        nullableListOfActionButtonsAdapter.toJson(writer, carousal.action_buttons)
        writer.endObject()
    }
}
