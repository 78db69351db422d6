/*
 * Converts CappingCriteria objects to and from JSON with Moshi, using one adapter each for
 * strings, nullable ints and the day string list. Reading records in a bitmask which of the seven
 * names appeared and skips unknown names. It calls the constructor directly when all seven
 * appeared; otherwise it uses the cached reflective default-argument constructor, so absent
 * properties take their declared null defaults. Writing always emits all seven names.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet
import java.lang.reflect.Constructor

class CappingCriteriaJsonAdapter(
        moshi: Moshi
) : JsonAdapter<CappingCriteria>() {
  private val options: JsonReader.Options = JsonReader.Options.of("_ct", "type", "count",
      "duration", "day", "startTime", "endTime")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "_ct")

  /**
   * The boxed Integer type lets a JSON null for count or duration read as null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "count")

  private val nullableMutableListOfStringAdapter: JsonAdapter<MutableList<String>?> =
      moshi.adapter<MutableList<String>?>(Types.newParameterizedType(MutableList::class.java,
      String::class.java), emptySet(), "day")

  @Volatile
  private var constructorRef: Constructor<CappingCriteria>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("CappingCriteria").append(')')
  }

  override fun fromJson(reader: JsonReader): CappingCriteria {
    reader.beginObject()
    // Each name read clears bit 1 shl its options index; since every field is nullable, no value
    // is rejected as null here.
    var mask = -1
    var __ct: String? = null
    var type: String? = null
    var count: Int? = null
    var duration: Int? = null
    var day: MutableList<String>? = null
    var startTime: String? = null
    var endTime: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          __ct = nullableStringAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask = mask and (2.inv())
        }
        2 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask = mask and (4.inv())
        }
        3 -> {
          duration = nullableIntAdapter.fromJson(reader)
          mask = mask and (8.inv())
        }
        4 -> {
          day = nullableMutableListOfStringAdapter.fromJson(reader)
          mask = mask and (16.inv())
        }
        5 -> {
          startTime = nullableStringAdapter.fromJson(reader)
          mask = mask and (32.inv())
        }
        6 -> {
          endTime = nullableStringAdapter.fromJson(reader)
          mask = mask and (64.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with the low seven bits cleared, reached only when all seven names
    // appeared. For example, JSON with only type and count clears bits 2 and 4, giving 0xfffffff9,
    // and takes the reflective path.
    if (mask == 0xffffff80.toInt()) {
      // All parameters match constructor explicitly, invoke directly
      return CappingCriteria(
        _ct = __ct,
        type = type,
        count = count,
        duration = duration,
        day = day,
        startTime = startTime,
        endTime = endTime
      )
    } else {
      // Reflectively invoke constructor, need to init the optional parameters
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CappingCriteria> = this.constructorRef ?:
          CappingCriteria::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, MutableList::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Caches the lookup for later calls; the parameter types listed above must match the
        // constructor's declared order, ending with the int mask and marker.
        this.constructorRef = it
      }
      // Set mask bits make the constructor substitute each absent property's default, which for
      // this class is null in every case.
      return localConstructor.newInstance(
        /* _ct = */ __ct, // 1
        /* type = */ type, // 2
        /* count = */ count, // 3
        /* duration = */ duration, // 4
        /* day = */ day, // 5
        /* startTime = */ startTime, // 6
        /* endTime = */ endTime, // 7
        /* mask = */ mask, // 8
        /* DefaultConstructorMarker = */ null // 9
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: CappingCriteria?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties are passed through to the writer rather than skipped, so the output holds
    // every name unless the writer drops nulls.
    writer.beginObject()
    writer.name("_ct")
    nullableStringAdapter.toJson(writer, value._ct)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value.count)
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value.duration)
    writer.name("day")
    nullableMutableListOfStringAdapter.toJson(writer, value.day)
    writer.name("startTime")
    nullableStringAdapter.toJson(writer, value.startTime)
    writer.name("endTime")
    nullableStringAdapter.toJson(writer, value.endTime)
    writer.endObject()
  }
}
