/*
 * Converts a notification popup's JSON object to and from NotificationPopupResponse with Moshi.
 * fromJson reads each key once and matches it against the options table by position. It then
 * passes the value to one of five delegate adapters, which are fetched from the Moshi instance at
 * construction. The TextAndColor delegate serves five properties and the TimeAndUnit delegate
 * serves two. Every property is nullable, so no key is required, and an absent key, an explicit
 * null or an unknown key all leave the value null. toJson writes the ten keys in the same fixed
 * order.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class NotificationPopupResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationPopupResponse>() {

    /**
     * The index of each name here is the branch number in fromJson's when, so reordering or
     * inserting a name means renumbering those branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "enabled", "template", "title", "message", "allowBtn", "laterBtn",
        "notificationIconLink", "promptRepeat", "laterPromptRepeat", "backgroundColor"
    )

    /**
     * javaObjectType requests the boxed Boolean so that a JSON null can come back as null; the
     * last argument only labels the property in Moshi's error messages.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "enabled")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "template")

    private val nullableTextAndColorAdapter: JsonAdapter<TextAndColor?> =
        moshi.adapter(TextAndColor::class.java, emptySet(), "title")

    private val nullableTimeAndUnitAdapter: JsonAdapter<TimeAndUnit?> =
        moshi.adapter(TimeAndUnit::class.java, emptySet(), "promptRepeat")

    private val nullableColorAdapter: JsonAdapter<Color?> =
        moshi.adapter(Color::class.java, emptySet(), "backgroundColor")

    /**
     * The capacity 47 is the exact length of the result: 21 characters for the prefix, 25 for the
     * type name and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        StringBuilder(47).append("GeneratedJsonAdapter(").append("NotificationPopupResponse")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): NotificationPopupResponse {
        reader.beginObject()

        var enabled: Boolean? = null
        var template: String? = null
        var title: TextAndColor? = null
        var message: TextAndColor? = null
        var allowBtn: TextAndColor? = null
        var laterBtn: TextAndColor? = null
        var notificationIconLink: TextAndColor? = null
        var promptRepeat: TimeAndUnit? = null
        var laterPromptRepeat: TimeAndUnit? = null
        var backgroundColor: Color? = null

        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not listed; on -1 the
            // name is still unread, so skipName consumes it and skipValue discards its value,
            // nested objects included.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that appears twice is read twice, and the later value overwrites the
                // earlier one.
                0 -> enabled = nullableBooleanAdapter.fromJson(reader)
                1 -> template = nullableStringAdapter.fromJson(reader)
                2 -> title = nullableTextAndColorAdapter.fromJson(reader)
                3 -> message = nullableTextAndColorAdapter.fromJson(reader)
                4 -> allowBtn = nullableTextAndColorAdapter.fromJson(reader)
                5 -> laterBtn = nullableTextAndColorAdapter.fromJson(reader)
                6 -> notificationIconLink = nullableTextAndColorAdapter.fromJson(reader)
                7 -> promptRepeat = nullableTimeAndUnitAdapter.fromJson(reader)
                8 -> laterPromptRepeat = nullableTimeAndUnitAdapter.fromJson(reader)
                9 -> backgroundColor = nullableColorAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        return NotificationPopupResponse(
            enabled = enabled,
            template = template,
            title = title,
            message = message,
            allowBtn = allowBtn,
            laterBtn = laterBtn,
            notificationIconLink = notificationIconLink,
            promptRepeat = promptRepeat,
            laterPromptRepeat = laterPromptRepeat,
            backgroundColor = backgroundColor
        )
    }

    /**
     * Throws instead of writing JSON null, so a nullable field of this type needs the adapter
     * wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, response: NotificationPopupResponse?) {
        if (response == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each name is followed by its value even when the value is null; whether that pair
        // appears in the output depends on the writer's serializeNulls setting.
        writer.name("enabled")
        nullableBooleanAdapter.toJson(writer, response.enabled)
        writer.name("template")
        nullableStringAdapter.toJson(writer, response.template)
        writer.name("title")
        nullableTextAndColorAdapter.toJson(writer, response.title)
        writer.name("message")
        nullableTextAndColorAdapter.toJson(writer, response.message)
        writer.name("allowBtn")
        nullableTextAndColorAdapter.toJson(writer, response.allowBtn)
        writer.name("laterBtn")
        nullableTextAndColorAdapter.toJson(writer, response.laterBtn)
        writer.name("notificationIconLink")
        nullableTextAndColorAdapter.toJson(writer, response.notificationIconLink)
        writer.name("promptRepeat")
        nullableTimeAndUnitAdapter.toJson(writer, response.promptRepeat)
        writer.name("laterPromptRepeat")
        nullableTimeAndUnitAdapter.toJson(writer, response.laterPromptRepeat)
        writer.name("backgroundColor")
        nullableColorAdapter.toJson(writer, response.backgroundColor)
        writer.endObject()
    }
}
