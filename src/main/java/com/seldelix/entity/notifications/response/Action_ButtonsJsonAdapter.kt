/*
 * Reads and writes Action_Buttons as JSON through Moshi. fromJson collects btnUrl and btnText into
 * locals while scanning keys, skips any others, and constructs the object after endObject; toJson
 * writes btnUrl then btnText.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Action_ButtonsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Action_Buttons>() {
  /**
   * Position 0 maps to btnUrl and position 1 to btnText in the selectName branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("btnUrl", "btnText")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "btnUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "btnText")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("Action_Buttons").append(')') }

  override fun fromJson(reader: JsonReader): Action_Buttons {
    var btnUrl: String? = null
    var btnText: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> btnUrl = nullableStringAdapter.fromJson(reader)
        1 -> {
          btnText = stringAdapter.fromJson(reader)
          if (btnText == null) {
            // btnText must be a non-null string: an explicit null fails here, and an absent key
            // fails at construction, so {"btnUrl":"x"} throws.
            throw Util.unexpectedNull("btnText", "btnText", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // btnUrl stays null when its key is missing or holds JSON null.
    return Action_Buttons(
        btnUrl = btnUrl,
        btnText = btnText ?: throw Util.missingProperty("btnText", "btnText", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Action_Buttons?) {
    if (value == null) {
      // Null values must be handled by a nullSafe wrapper around this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("btnUrl")
    nullableStringAdapter.toJson(writer, value.btnUrl)
    writer.name("btnText")
    stringAdapter.toJson(writer, value.btnText)
    writer.endObject()
  }
}
