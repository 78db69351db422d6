/*
 * Converts GrxPayLoadResponse objects to and from JSON with Moshi. fromJson walks the object's
 * keys, matches each one against the options table and hands its value to one of seven delegate
 * adapters. Results are held in local variables until the object ends, so the response is built,
 * and required properties are checked, only after every key has been read. toJson writes the same
 * JSON names in a fixed order through the same delegates, so the names it writes are the names
 * fromJson reads.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GrxPayLoadResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GrxPayLoadResponse>() {
  /**
   * Order matters here: selectName returns the position of the matched name, and the branches in
   * fromJson are keyed by these positions. For example, "timeBound" is index 14 and
   * "excludeFromNotificationCenter" is index 21. Inserting a name in the middle shifts every later
   * index, so the branches must be renumbered to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("actions", "channelId",
      "channelName", "contentMessage", "contentTitle", "customParams", "deeplink", "notificationId",
      "notificationIdInt", "notificationbindingid", "isstickynotification", "closebutton",
      "projectId", "style", "timeBound", "timeRange", "trayPriority", "statep", "grx_workflowId",
      "notiSentAt", "url", "excludeFromNotificationCenter")

  private val nullableListOfActionAdapter: JsonAdapter<List<Action>?> =
      moshi.adapter<List<Action>?>(Types.newParameterizedType(List::class.java, Action::class.java),
      emptySet(), "actions")

  /**
   * This single nullable String adapter serves every optional text property, not only channelId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "channelId")

  /**
   * Used for the required text properties contentTitle, notificationId and projectId. If it
   * returns null, fromJson throws.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "contentTitle")

  /**
   * Int::class.java is the primitive int type, used for the required notificationIdInt. The
   * adapter below asks for the boxed Integer through javaObjectType, so its value may be null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "notificationIdInt")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "notificationbindingid")

  private val nullableStyleAdapter: JsonAdapter<Style?> = moshi.adapter<Style?>(Style::class.java,
      emptySet(), "style")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "timeBound")

  /**
   * The capacity of 40 equals the result's length: 21 characters for "GeneratedJsonAdapter(", 18
   * for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("GrxPayLoadResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): GrxPayLoadResponse {
    reader.beginObject()
    // Every property starts as null, so after the loop a null means the key was absent or held a
    // JSON null.
    var actions: List<Action>? = null
    var channelId: String? = null
    var channelName: String? = null
    var contentMessage: String? = null
    var contentTitle: String? = null
    var customParams: String? = null
    var deeplink: String? = null
    var notificationId: String? = null
    var notificationIdInt: Int? = null
    var notificationbindingid: Int? = null
    var isstickynotification: String? = null
    var closebutton: String? = null
    var projectId: String? = null
    var style: Style? = null
    var timeBound: Boolean? = null
    var timeRange: String? = null
    var trayPriority: String? = null
    var statep: String? = null
    var grxWorkflowId: String? = null
    var notiSentAt: String? = null
    var url: String? = null
    var excludeFromNotificationCenter: Boolean? = null
    while (reader.hasNext()) {
      // Each branch simply assigns, so if a key appears twice, the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> actions = nullableListOfActionAdapter.fromJson(reader)
        1 -> channelId = nullableStringAdapter.fromJson(reader)
        2 -> channelName = nullableStringAdapter.fromJson(reader)
        3 -> contentMessage = nullableStringAdapter.fromJson(reader)
        // For a required property, a key that is present but null fails here through
        // unexpectedNull, before the rest of the object is read.
        4 -> contentTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentTitle",
            "contentTitle", reader)
        5 -> customParams = nullableStringAdapter.fromJson(reader)
        6 -> deeplink = nullableStringAdapter.fromJson(reader)
        7 -> notificationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationId",
            "notificationId", reader)
        8 -> notificationIdInt = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("notificationIdInt", "notificationIdInt", reader)
        9 -> notificationbindingid = nullableIntAdapter.fromJson(reader)
        10 -> isstickynotification = nullableStringAdapter.fromJson(reader)
        11 -> closebutton = nullableStringAdapter.fromJson(reader)
        12 -> projectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("projectId",
            "projectId", reader)
        13 -> style = nullableStyleAdapter.fromJson(reader)
        14 -> timeBound = nullableBooleanAdapter.fromJson(reader)
        15 -> timeRange = nullableStringAdapter.fromJson(reader)
        16 -> trayPriority = nullableStringAdapter.fromJson(reader)
        17 -> statep = nullableStringAdapter.fromJson(reader)
        18 -> grxWorkflowId = nullableStringAdapter.fromJson(reader)
        19 -> notiSentAt = nullableStringAdapter.fromJson(reader)
        20 -> url = nullableStringAdapter.fromJson(reader)
        21 -> excludeFromNotificationCenter =
            nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName drops the key and skipValue consumes the whole value,
          // nested objects included, so the next hasNext sees the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required property that is still null here was never present, so missingProperty throws.
    // The JSON names statep, grx_workflowId and notiSentAt are stored in stateParams, workflowID
    // and sentAt.
    return GrxPayLoadResponse(
        actions = actions,
        channelId = channelId,
        channelName = channelName,
        contentMessage = contentMessage,
        contentTitle = contentTitle ?: throw Util.missingProperty("contentTitle", "contentTitle",
            reader),
        customParams = customParams,
        deeplink = deeplink,
        notificationId = notificationId ?: throw Util.missingProperty("notificationId",
            "notificationId", reader),
        notificationIdInt =
            notificationIdInt ?: throw Util.missingProperty("notificationIdInt", "notificationIdInt",
            reader),
        notificationbindingid = notificationbindingid,
        isstickynotification = isstickynotification,
        closebutton = closebutton,
        projectId = projectId ?: throw Util.missingProperty("projectId", "projectId", reader),
        style = style,
        timeBound = timeBound,
        timeRange = timeRange,
        trayPriority = trayPriority,
        stateParams = statep,
        workflowID = grxWorkflowId,
        sentAt = notiSentAt,
        url = url,
        excludeFromNotificationCenter = excludeFromNotificationCenter
    )
  }

  override fun toJson(writer: JsonWriter, value: GrxPayLoadResponse?) {
    if (value == null) {
      // A null top-level value is rejected. Callers that need to write null must use the nullSafe
      // wrapper named in the message.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written under their JSON names rather than the Kotlin property names, so the output
    // of toJson parses back through fromJson.
    writer.beginObject()
    writer.name("actions")
    nullableListOfActionAdapter.toJson(writer, value.actions)
    writer.name("channelId")
    nullableStringAdapter.toJson(writer, value.channelId)
    writer.name("channelName")
    nullableStringAdapter.toJson(writer, value.channelName)
    writer.name("contentMessage")
    nullableStringAdapter.toJson(writer, value.contentMessage)
    writer.name("contentTitle")
    stringAdapter.toJson(writer, value.contentTitle)
    writer.name("customParams")
    nullableStringAdapter.toJson(writer, value.customParams)
    writer.name("deeplink")
    nullableStringAdapter.toJson(writer, value.deeplink)
    writer.name("notificationId")
    stringAdapter.toJson(writer, value.notificationId)
    writer.name("notificationIdInt")
    intAdapter.toJson(writer, value.notificationIdInt)
    writer.name("notificationbindingid")
    nullableIntAdapter.toJson(writer, value.notificationbindingid)
    writer.name("isstickynotification")
    nullableStringAdapter.toJson(writer, value.isstickynotification)
    writer.name("closebutton")
    nullableStringAdapter.toJson(writer, value.closebutton)
    writer.name("projectId")
    stringAdapter.toJson(writer, value.projectId)
    writer.name("style")
    nullableStyleAdapter.toJson(writer, value.style)
    writer.name("timeBound")
    nullableBooleanAdapter.toJson(writer, value.timeBound)
    writer.name("timeRange")
    nullableStringAdapter.toJson(writer, value.timeRange)
    writer.name("trayPriority")
    nullableStringAdapter.toJson(writer, value.trayPriority)
    writer.name("statep")
    nullableStringAdapter.toJson(writer, value.stateParams)
    writer.name("grx_workflowId")
    nullableStringAdapter.toJson(writer, value.workflowID)
    writer.name("notiSentAt")
    nullableStringAdapter.toJson(writer, value.sentAt)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("excludeFromNotificationCenter")
    nullableBooleanAdapter.toJson(writer, value.excludeFromNotificationCenter)
    writer.endObject()
  }
}
