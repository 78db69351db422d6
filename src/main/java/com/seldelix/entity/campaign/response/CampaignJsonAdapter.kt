/*
 * Converts Campaign objects to and from JSON objects with Moshi, handing each field to an adapter
 * taken from the Moshi instance at construction. Reading walks the object's names, records in a
 * bitmask which of the ten known fields appeared, and skips any others. It then builds the
 * Campaign through its normal constructor when every field was present. Otherwise it uses the
 * Kotlin default-argument constructor, found by reflection and cached. Writing emits all ten
 * fields in one fixed order.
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

class CampaignJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Campaign>() {
  /**
   * Order matters here: selectName returns the index into this list, and fromJson ties index n to
   * both a field and mask bit 1 shl n. Reordering the names therefore means reordering the when
   * branches and bits too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("campaignId", "campaigns",
      "behaviourSegmentId", "retention", "delay", "dwellTime", "countCriteria", "criteriaList",
      "cappingCriteriaList", "properties")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "campaignId")

  private val nullableMutableListOfSubCampaignAdapter: JsonAdapter<MutableList<SubCampaign>?> =
      moshi.adapter<MutableList<SubCampaign>?>(Types.newParameterizedType(MutableList::class.java,
      SubCampaign::class.java), emptySet(), "campaigns")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
      emptySet(), "delay")

  private val countCriteriaAdapter: JsonAdapter<CountCriteria> =
      moshi.adapter<CountCriteria>(CountCriteria::class.java, emptySet(), "countCriteria")

  private val mutableListOfCriteriaAdapter: JsonAdapter<MutableList<Criteria>> =
      moshi.adapter<MutableList<Criteria>>(Types.newParameterizedType(MutableList::class.java,
      Criteria::class.java), emptySet(), "criteriaList")

  private val mutableListOfCappingCriteriaAdapter: JsonAdapter<MutableList<CappingCriteria>> =
      moshi.adapter<MutableList<CappingCriteria>>(Types.newParameterizedType(MutableList::class.java,
      CappingCriteria::class.java), emptySet(), "cappingCriteriaList")

  private val nullablePropertiesAdapter: JsonAdapter<Properties?> =
      moshi.adapter<Properties?>(Properties::class.java, emptySet(), "properties")

  @Volatile
  private var constructorRef: Constructor<Campaign>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Campaign").append(')')
  }

  override fun fromJson(reader: JsonReader): Campaign {
    reader.beginObject()
    // All bits start set, and each field found clears bit 1 shl its index, so after the loop a set
    // low bit marks a field absent from the JSON. For example, an object with only campaignId and
    // delay leaves -1 with bits 0 and 4 cleared.
    var mask = -1
    var __campaignId: String? = null
    var _campaigns: MutableList<SubCampaign>? = null
    var _behaviourSegmentId: String? = null
    var _retention: String? = null
    // These 0L starting values only fill the slots; when delay or dwellTime is absent, its mask
    // bit stays set and the constructor applies its own default instead.
    var _delay: Long? = 0L
    var _dwellTime: Long? = 0L
    var _countCriteria: CountCriteria? = null
    var _criteriaList: MutableList<Criteria>? = null
    var _cappingCriteriaList: MutableList<CappingCriteria>? = null
    var _properties: Properties? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          __campaignId = nullableStringAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> {
          _campaigns = nullableMutableListOfSubCampaignAdapter.fromJson(reader)
          mask = mask and (2.inv())
        }
        2 -> {
          _behaviourSegmentId = nullableStringAdapter.fromJson(reader)
          mask = mask and (4.inv())
        }
        3 -> {
          _retention = nullableStringAdapter.fromJson(reader)
          mask = mask and (8.inv())
        }
        4 -> {
          // An explicit JSON null throws through Util.unexpectedNull, which names the field and
          // the reader's path, because the constructor parameter is non-null. The same holds for
          // the next four fields.
          _delay = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("delay", "delay",
              reader)
          mask = mask and (16.inv())
        }
        5 -> {
          _dwellTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dwellTime",
              "dwellTime", reader)
          mask = mask and (32.inv())
        }
        6 -> {
          _countCriteria = countCriteriaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countCriteria",
              "countCriteria", reader)
          mask = mask and (64.inv())
        }
        7 -> {
          _criteriaList = mutableListOfCriteriaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("criteriaList",
              "criteriaList", reader)
          mask = mask and (128.inv())
        }
        8 -> {
          _cappingCriteriaList = mutableListOfCappingCriteriaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cappingCriteriaList",
              "cappingCriteriaList", reader)
          mask = mask and (256.inv())
        }
        9 -> {
          _properties = nullablePropertiesAdapter.fromJson(reader)
          mask = mask and (512.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 is -1 with the low ten bits cleared, which happens only when all ten names were
    // read. The non-null assertions and casts cannot then fail, since nulls for those fields
    // already threw. A repeated name clears the same bit again, and its last value wins.
    if (mask == 0xfffffc00.toInt()) {
      // All parameters match constructor explicitly, invoke directly
      return Campaign(
        campaignId = __campaignId,
        campaigns = _campaigns,
        behaviourSegmentId = _behaviourSegmentId,
        retention = _retention,
        delay = _delay!!,
        dwellTime = _dwellTime!!,
        countCriteria = _countCriteria as CountCriteria,
        criteriaList = _criteriaList as MutableList<Criteria>,
        cappingCriteriaList = _cappingCriteriaList as MutableList<CappingCriteria>,
        properties = _properties
      )
    } else {
      // Reflectively invoke constructor, need to init the optional parameters
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Campaign> = this.constructorRef ?:
          Campaign::class.java.getDeclaredConstructor(String::class.java, MutableList::class.java,
          String::class.java, String::class.java, Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, CountCriteria::class.java,
          MutableList::class.java, MutableList::class.java, Properties::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Set bits in the trailing mask tell the constructor which parameters to replace with their
      // declared defaults, and the null marker fills its extra parameter. Absent delay or
      // dwellTime still pass a primitive long, which is ignored.
      return localConstructor.newInstance(
        /* campaignId = */ __campaignId, // 1
        /* campaigns = */ _campaigns, // 2
        /* behaviourSegmentId = */ _behaviourSegmentId, // 3
        /* retention = */ _retention, // 4
        /* delay = */ _delay ?: 0L, // 5
        /* dwellTime = */ _dwellTime ?: 0L, // 6
        /* countCriteria = */ _countCriteria, // 7
        /* criteriaList = */ _criteriaList, // 8
        /* cappingCriteriaList = */ _cappingCriteriaList, // 9
        /* properties = */ _properties, // 10
        /* mask = */ mask, // 11
        /* DefaultConstructorMarker = */ null // 12
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Campaign?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written on every call, in the same order as options, even when the value is
    // null; the writer decides whether such nulls appear.
    writer.beginObject()
    writer.name("campaignId")
    nullableStringAdapter.toJson(writer, value.campaignId)
    writer.name("campaigns")
    nullableMutableListOfSubCampaignAdapter.toJson(writer, value.campaigns)
    writer.name("behaviourSegmentId")
    nullableStringAdapter.toJson(writer, value.behaviourSegmentId)
    writer.name("retention")
    nullableStringAdapter.toJson(writer, value.retention)
    writer.name("delay")
    longAdapter.toJson(writer, value.delay)
    writer.name("dwellTime")
    longAdapter.toJson(writer, value.dwellTime)
    writer.name("countCriteria")
    countCriteriaAdapter.toJson(writer, value.countCriteria)
    writer.name("criteriaList")
    mutableListOfCriteriaAdapter.toJson(writer, value.criteriaList)
    writer.name("cappingCriteriaList")
    mutableListOfCappingCriteriaAdapter.toJson(writer, value.cappingCriteriaList)
    writer.name("properties")
    nullablePropertiesAdapter.toJson(writer, value.properties)
    writer.endObject()
  }
}
