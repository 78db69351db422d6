/*
 * Converts between JSON objects and TimeAndUnit values for Moshi, handling the text and value keys
 * with one shared string adapter. fromJson walks the object key by key and builds the result once
 * the object ends, while toJson writes both keys in a fixed order.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TimeAndUnitJsonAdapter(moshi: Moshi) : JsonAdapter<TimeAndUnit>() {
    /**
     * Index 0 maps to text and index 1 to value in fromJson's branches, so reordering these names
     * needs the same change there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "value")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "text")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("TimeAndUnit").append(')')
    }

    override fun fromJson(reader: JsonReader): TimeAndUnit {
        var text: String? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    value = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TimeAndUnit(
            text = text,
            value = value
        )
    }

    /**
     * A null argument throws instead of writing JSON null, so callers that need null output must
     * use the nullSafe wrapper named in the message.
     */
    override fun toJson(writer: JsonWriter, unit: TimeAndUnit?) {
        if (unit == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        nullableStringAdapter.toJson(writer, unit.text)
        writer.name("value")
        nullableStringAdapter.toJson(writer, unit.value)
        writer.endObject()
    }


}
