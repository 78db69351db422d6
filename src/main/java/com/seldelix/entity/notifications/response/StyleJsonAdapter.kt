/*
 * Reads and writes Style with Moshi, with type as the only required key. fromJson fails with
 * unexpectedNull when type is a JSON null and with missingProperty when type never appears.
 * bigPictureUrl and summary may each be absent or null. The JSON key summary is stored in
 * summaryText and written back under summary, so a round trip keeps the key name.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StyleJsonAdapter(moshi: Moshi) : JsonAdapter<Style>() {

    /**
     * Index 2 matches the JSON name summary, not the property name summaryText.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bigPictureUrl", "type", "summary")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "bigPictureUrl")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * 27 is the exact length: 21 prefix characters, 5 for Style and 1 parenthesis.
     */
    override fun toString(): String =
        StringBuilder(27).append("GeneratedJsonAdapter(").append("Style").append(')').toString()

    override fun fromJson(reader: JsonReader): Style {
        reader.beginObject()

        var bigPictureUrl: String? = null
        var type: String? = null
        var summaryText: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> bigPictureUrl = nullableStringAdapter.fromJson(reader)
                1 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> summaryText = nullableStringAdapter.fromJson(reader)
            }
        }

        reader.endObject()

        // The type check runs after endObject, so keys may come in any order as long as type
        // appears somewhere in the object.
        return Style(
            bigPictureUrl = bigPictureUrl,
            type = type ?: throw Util.missingProperty("type", "type", reader),
            summaryText = summaryText
        )
    }

    override fun toJson(writer: JsonWriter, style: Style?) {
        if (style == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bigPictureUrl")
        nullableStringAdapter.toJson(writer, style.bigPictureUrl)
        writer.name("type")
        stringAdapter.toJson(writer, style.type)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, style.summaryText)
        writer.endObject()
    }
}
