/*
 * Converts between JSON objects and GrxRichPayLoadResponse for Moshi. fromJson reads each known
 * key into a local variable, then builds the object with one constructor call. The Moshi instance
 * passed in is asked once for one delegate adapter per property type, and fromJson and toJson
 * share those delegates and the options table. notificationId, notificationIdInt and projectId
 * must be present and non-null, while every other property may be absent or null. Reading accepts
 * keys in any order, but writing emits them in a fixed order and uses the key carousel for the
 * richCarousals property.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Keeps no mutable state beyond the delegates built at construction, so one instance can serve
 * repeated reads and writes; construction fails if the Moshi instance cannot supply an adapter for
 * any requested type.
 */
class GrxRichPayLoadResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GrxRichPayLoadResponse>() {
    /**
     * The position of a key in this list is the index selectName returns, so the when branches in
     * fromJson depend on this order: style is index 17 and carousel is index 18. Adding or
     * reordering a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "summary", "deeplink", "image", "notificationId", "notificationIdInt", "notificationbindingid", "audioUrl", "videoUrl", "notificationType", "notificationView", "projectId", "action_buttons", "channelId", "channelName", "customParams", "timeBound", "style", "carousel")
    /**
     * Shared by every optional text property; the third argument only names the property in error
     * messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Used for the two required text properties, notificationId and projectId, and fromJson still
     * checks its result for null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "notificationId")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "notificationIdInt")
    /**
     * Int::class.java is the primitive type and javaObjectType the boxed one, which lets this
     * delegate carry a null notificationbindingid.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "notificationbindingid")
    /**
     * Built from a parameterized List type, so Moshi decodes each element with the Action_Buttons
     * adapter.
     */
    private val nullableListOfAction_ButtonsAdapter: JsonAdapter<List<Action_Buttons>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Action_Buttons::class.java), emptySet(), "action_buttons")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "timeBound")
    private val nullableStyleAdapter: JsonAdapter<Style?> = moshi.adapter(Style::class.java, emptySet(), "style")
    /**
     * Named after the richCarousals property, although the JSON key it serves is carousel.
     */
    private val nullableListOfRichCarousalAdapter: JsonAdapter<List<RichCarousal>?> = moshi.adapter(Types.newParameterizedType(List::class.java, RichCarousal::class.java), emptySet(), "richCarousals")

    /**
     * Only a label for logs and debugging; 44 is an initial capacity hint.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("GrxRichPayLoadResponse").append(')')
    }

    /**
     * Walks the object once and stores each recognised value in a local. A key that appears twice
     * keeps its last value, and a key never seen stays null until the checks after the loop.
     */
    override fun fromJson(reader: JsonReader): GrxRichPayLoadResponse {
        var title: String? = null
        var summary: String? = null
        var deeplink: String? = null
        var image: String? = null
        var notificationId: String? = null
        var notificationIdInt: Int? = null
        var notificationbindingid: Int? = null
        var audioUrl: String? = null
        var videoUrl: String? = null
        var notificationType: String? = null
        var notificationView: String? = null
        var projectId: String? = null
        var action_buttons: List<Action_Buttons>? = null
        var channelId: String? = null
        var channelName: String? = null
        var customParams: String? = null
        var timeBound: Boolean? = null
        var style: Style? = null
        var richCarousals: List<RichCarousal>? = null
        // Fails if the next token does not start an object, so a JSON array or primitive is
        // rejected here.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against options and consumes it on a match,
            // returning -1 when the key is not in the list.
            when (reader.selectName(this.options)) {
                0 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    summary = this.nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    deeplink = this.nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    image = this.nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    notificationId = this.stringAdapter.fromJson(reader)
                    // A key that is present with a null value is reported as an unexpected null,
                    // which is a different error from the missing-key error raised after the loop.
                    if (notificationId == null) {
                        throw Util.unexpectedNull("notificationId", "notificationId",
                            reader)
                    }
                }
                5 -> {
                    notificationIdInt = this.intAdapter.fromJson(reader)
                    if (notificationIdInt == null) {
                        throw Util.unexpectedNull("notificationIdInt", "notificationIdInt",
                            reader)
                    }
                }
                6 -> {
                    notificationbindingid = this.nullableIntAdapter.fromJson(reader)
                }
                7 -> {
                    audioUrl = this.nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    videoUrl = this.nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    notificationType = this.nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    notificationView = this.nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    // Same rule as notificationId: projectId may not be null even when its key is
                    // present.
                    projectId = this.stringAdapter.fromJson(reader)
                    if (projectId == null) {
                        throw Util.unexpectedNull("projectId", "projectId", reader)
                    }
                }
                12 -> {
                    action_buttons = this.nullableListOfAction_ButtonsAdapter.fromJson(reader)
                }
                13 -> {
                    channelId = this.nullableStringAdapter.fromJson(reader)
                }
                14 -> {
                    channelName = this.nullableStringAdapter.fromJson(reader)
                }
                15 -> {
                    customParams = this.nullableStringAdapter.fromJson(reader)
                }
                16 -> {
                    timeBound = this.nullableBooleanAdapter.fromJson(reader)
                }
                17 -> {
                    style = this.nullableStyleAdapter.fromJson(reader)
                }
                18 -> {
                    richCarousals = this.nullableListOfRichCarousalAdapter.fromJson(reader)
                }
                -1 -> {
                    // On -1 the name has not been consumed, so the name and its whole value,
                    // nested or not, are skipped to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; this works because every branch reads or skips exactly one
        // value.
        reader.endObject()
        // Absence can only be judged after every key has been seen. For example, an object with
        // notificationIdInt 5 and a projectId but no notificationId fails here.
        if (notificationId == null) {
            throw Util.missingProperty("notificationId", "notificationId", reader)
        }
        if (notificationIdInt == null) {
            throw Util.missingProperty("notificationIdInt", "notificationIdInt", reader)
        }
        if (projectId == null) {
            throw Util.missingProperty("projectId", "projectId", reader)
        }
        // Every property is passed explicitly, so any constructor defaults are never used and an
        // absent optional key becomes null.
        return GrxRichPayLoadResponse(
            title = title,
            summary = summary,
            deeplink = deeplink,
            image = image,
            notificationId = notificationId,
            notificationIdInt = notificationIdInt,
            notificationbindingid = notificationbindingid,
            audioUrl = audioUrl,
            videoUrl = videoUrl,
            notificationType = notificationType,
            notificationView = notificationView,
            projectId = projectId,
            action_buttons = action_buttons,
            channelId = channelId,
            channelName = channelName,
            customParams = customParams,
            timeBound = timeBound,
            style = style,
            richCarousals = richCarousals
            )
    }

    /**
     * Inverse of fromJson; the parameter is nullable only to match JsonAdapter, and callers that
     * need null support must wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: GrxRichPayLoadResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all nineteen names in a fixed order whether or not their values are null; whether
        // a null value is emitted or dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.name("summary")
        this.nullableStringAdapter.toJson(writer, value_.summary)
        writer.name("deeplink")
        this.nullableStringAdapter.toJson(writer, value_.deeplink)
        writer.name("image")
        this.nullableStringAdapter.toJson(writer, value_.image)
        writer.name("notificationId")
        this.stringAdapter.toJson(writer, value_.notificationId)
        writer.name("notificationIdInt")
        this.intAdapter.toJson(writer, value_.notificationIdInt)
        writer.name("notificationbindingid")
        this.nullableIntAdapter.toJson(writer, value_.notificationbindingid)
        writer.name("audioUrl")
        this.nullableStringAdapter.toJson(writer, value_.audioUrl)
        writer.name("videoUrl")
        this.nullableStringAdapter.toJson(writer, value_.videoUrl)
        writer.name("notificationType")
        this.nullableStringAdapter.toJson(writer, value_.notificationType)
        writer.name("notificationView")
        this.nullableStringAdapter.toJson(writer, value_.notificationView)
        writer.name("projectId")
        this.stringAdapter.toJson(writer, value_.projectId)
        writer.name("action_buttons")
        this.nullableListOfAction_ButtonsAdapter.toJson(writer, value_.action_buttons)
        writer.name("channelId")
        this.nullableStringAdapter.toJson(writer, value_.channelId)
        writer.name("channelName")
        this.nullableStringAdapter.toJson(writer, value_.channelName)
        writer.name("customParams")
        this.nullableStringAdapter.toJson(writer, value_.customParams)
        writer.name("timeBound")
        this.nullableBooleanAdapter.toJson(writer, value_.timeBound)
        writer.name("style")
        this.nullableStyleAdapter.toJson(writer, value_.style)
        // The key differs from the property name and matches index 18 of options, so output read
        // back by fromJson restores richCarousals.
        writer.name("carousel")
        this.nullableListOfRichCarousalAdapter.toJson(writer, value_.richCarousals)
        writer.endObject()
    }
}
