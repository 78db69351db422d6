/*
 * Converts NotificationCentreResponse to and from JSON using two nullable delegates looked up once
 * from the Moshi instance. fromJson reads keys in any order, skips unknown keys, and never rejects
 * a missing key: a missing or null property simply stays null. toJson writes both keys every time.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationCentreResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationCentreResponse>() {
    /**
     * Index 0 selects payload and index 1 selects cdate, which matches the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("payload", "cdate")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "payload")
    /**
     * Uses the boxed Long type so a null cdate can be read and written.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "cdate")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("NotificationCentreResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificationCentreResponse {
        var payload: String? = null
        var cdate: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    payload = this.nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    cdate = this.nullableLongAdapter.fromJson(reader)
                }
                -1 -> {
                    // Skips the unrecognised name and its value so the loop continues with the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NotificationCentreResponse(
            payload = payload,
            cdate = cdate
            )
    }

    override fun toJson(writer: JsonWriter, value_: NotificationCentreResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("payload")
        this.nullableStringAdapter.toJson(writer, value_.payload)
        writer.name("cdate")
        this.nullableLongAdapter.toJson(writer, value_.cdate)
        writer.endObject()
    }
}
