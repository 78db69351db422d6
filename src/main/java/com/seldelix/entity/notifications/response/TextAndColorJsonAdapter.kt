/*
 * Converts between JSON objects and TextAndColor values for Moshi, covering the three string
 * fields text, value and bgCode. A single string adapter taken from the supplied Moshi instance
 * handles every field in both directions, and the options table fixes which JSON names are
 * recognised.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TextAndColorJsonAdapter(moshi: Moshi) : JsonAdapter<TextAndColor>() {
    /**
     * The order here sets the indexes selectName returns, so the branches in fromJson (0 text, 1
     * value, 2 bgCode) must change together with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "value", "bgCode")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "text")


    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("TextAndColor").append(')')
    }

    /**
     * Any key absent from the input leaves its field null, and if a key repeats, the last
     * occurrence wins because each match overwrites the local.
     */
    override fun fromJson(reader: JsonReader): TextAndColor {
        var text: String? = null
        var value: String? = null
        var bgCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name that is not in options and does not consume it,
            // which is why that branch skips the name before skipping its value.
            when (reader.selectName(options)) {
                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    value = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    bgCode = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TextAndColor(
            text = text,
            value = value,
            bgCode = bgCode
        )
    }

    override fun toJson(writer: JsonWriter, color: TextAndColor?) {
        if (color == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        nullableStringAdapter.toJson(writer, color.text)
        writer.name("value")
        nullableStringAdapter.toJson(writer, color.value)
        writer.name("bgCode")
        nullableStringAdapter.toJson(writer, color.bgCode)
        writer.endObject()
    }


}
