/*
 * Converts Action objects to and from JSON with Moshi. fromJson walks the object key by key,
 * matches each name against options and stores the value in a local, then builds the Action once
 * the object closes; toJson writes all five fields in a fixed order. Two delegate adapters split
 * the work: one for the required type and one shared by the four nullable strings.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Action>() {
  /**
   * Each name's position here is its branch number in fromJson, so reordering these names means
   * changing those branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "shareUrl",
      "shareMessage",
      "actionIconUrl",
      "actionTitle")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "shareUrl")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Action").append(')') }

  override fun fromJson(reader: JsonReader): Action {
    var type: String? = null
    var shareUrl: String? = null
    var shareMessage: String? = null
    var actionIconUrl: String? = null
    var actionTitle: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so {"type":"a","type":"b"} yields type b.
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            // A JSON null for type fails here, while a missing type key fails only after the
            // object ends.
            throw Util.unexpectedNull("type", "type", reader)
          }
        }
        1 -> shareUrl = nullableStringAdapter.fromJson(reader)
        2 -> shareMessage = nullableStringAdapter.fromJson(reader)
        3 -> actionIconUrl = nullableStringAdapter.fromJson(reader)
        4 -> actionTitle = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed in full so the loop can move on to the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Action(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        shareUrl = shareUrl,
        shareMessage = shareMessage,
        actionIconUrl = actionIconUrl,
        actionTitle = actionTitle
    )
  }

  override fun toJson(writer: JsonWriter, value: Action?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("shareUrl")
    nullableStringAdapter.toJson(writer, value.shareUrl)
    writer.name("shareMessage")
    nullableStringAdapter.toJson(writer, value.shareMessage)
    writer.name("actionIconUrl")
    nullableStringAdapter.toJson(writer, value.actionIconUrl)
    writer.name("actionTitle")
    nullableStringAdapter.toJson(writer, value.actionTitle)
    writer.endObject()
  }
}
