/*
 * Converts SubCampaign to and from JSON objects with Moshi. fromJson matches each name against a
 * fixed options table, hands the value to a per-type adapter taken from the Moshi instance at
 * construction, and clears one mask bit for each field it sees. If all eight fields appear, it
 * calls the primary constructor. Otherwise it calls, by reflection, the constructor that applies
 * the data class defaults for the fields still marked, and caches that constructor. toJson writes
 * all eight fields in the same order and rejects a null value.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class SubCampaignJsonAdapter(moshi: Moshi) : JsonAdapter<SubCampaign>() {
    /**
     * The order of these names sets the index returned by selectName, so it must match the
     * branches in fromJson and the bit given to each field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("campaignId", "type", "allocation", "name", "campaignName", "properties", "customProperties", "isSingleCampaign")
    /**
     * One String adapter serves all five string fields; the trailing name only labels the adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "campaignId")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "allocation")
    private val nullablePropertiesAdapter: JsonAdapter<Properties?> =
        moshi.adapter(Properties::class.java, emptySet(), "properties")
    /**
     * Uses the primitive boolean type, so JSON null is not a valid value for isSingleCampaign.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "isSingleCampaign")
    /**
     * Filled the first time any field is missing. If two threads fill it at once, each finds the
     * same constructor, so either result works.
     */
    @Volatile
    private var constructorRef: Constructor<SubCampaign>? = null

    override fun toString(): String {
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("SubCampaign").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): SubCampaign {
        reader.beginObject()
        // Each bit stays set while its field is missing from the JSON
        var mask = -1
        var campaignId: String? = null
        var type: String? = null
        var allocation: Int? = null
        var name: String? = null
        var campaignName: String? = null
        var properties: Properties? = null
        var customProperties: String? = null
        // Nullable so it can hold the adapter's result before the null check; false matches the
        // property default.
        var isSingleCampaign: Boolean? = false
        while (true) {
            if (reader.hasNext()) {
                // Returns -1 for names outside the options table, which are skipped along with
                // their values.
                when (reader.selectName(this.options)) {
                    -1 -> {
                        reader.skipName()
                        reader.skipValue()
                    }
                    0 -> {
                        campaignId = nullableStringAdapter.fromJson(reader)
                        mask = mask and 1.inv()
                    }
                    1 -> {
                        type = nullableStringAdapter.fromJson(reader)
                        mask = mask and 2.inv()
                    }
                    2 -> {
                        allocation = nullableIntAdapter.fromJson(reader)
                        mask = mask and 4.inv()
                    }
                    3 -> {
                        name = nullableStringAdapter.fromJson(reader)
                        mask = mask and 8.inv()
                    }
                    4 -> {
                        campaignName = nullableStringAdapter.fromJson(reader)
                        mask = mask and 16.inv()
                    }
                    5 -> {
                        properties = nullablePropertiesAdapter.fromJson(reader)
                        mask = mask and 32.inv()
                    }
                    6 -> {
                        customProperties = nullableStringAdapter.fromJson(reader)
                        mask = mask and 64.inv()
                    }
                    7 -> {
                        isSingleCampaign = booleanAdapter.fromJson(reader)
                        // A JSON null is rejected with the library's unexpected-null exception
                        // rather than stored in the non-null property.
                        if (isSingleCampaign == null) {
                            throw Util.unexpectedNull(
                                "isSingleCampaign",
                                "isSingleCampaign",
                                reader
                            )
                        }
                        mask = mask and 128.inv()
                    }
                    else -> continue
                }
            } else {
                reader.endObject()
                // All eight fields were present
                if (mask == -256) {
                    return SubCampaign(
                        campaignId,
                        type,
                        allocation,
                        name,
                        campaignName,
                        properties,
                        customProperties,
                        isSingleCampaign!!
                    )
                }
                val constructor = this.constructorRef
                var localConstructor: Constructor<SubCampaign>
                if (constructor == null) {
                    // Parameter list is the eight property types, then an int for the mask and the
                    // marker type, matching the defaults-aware constructor.
                    localConstructor = SubCampaign::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Properties::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                    this.constructorRef = localConstructor
                } else {
                    localConstructor = constructor
                }
                // Defaults-aware constructor fills in the fields whose mask bits are still set
                return localConstructor.newInstance(
                    *arrayOf<Any?>(
                        campaignId,
                        type,
                        allocation,
                        name,
                        campaignName,
                        properties,
                        customProperties,
                        isSingleCampaign,
                        mask,
                        null
                    )
                )
            }
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, subCampaign: SubCampaign?) {
        // Field order and names mirror the options table, so written output can be read back by
        // fromJson.
        if (subCampaign != null) {
            writer.beginObject()
            writer.name("campaignId")
            nullableStringAdapter.toJson(writer, subCampaign.campaignId)
            writer.name("type")
            nullableStringAdapter.toJson(writer, subCampaign.type)
            writer.name("allocation")
            nullableIntAdapter.toJson(writer, subCampaign.allocation)
            writer.name("name")
            nullableStringAdapter.toJson(writer, subCampaign.name)
            writer.name("campaignName")
            nullableStringAdapter.toJson(writer, subCampaign.campaignName)
            writer.name("properties")
            nullablePropertiesAdapter.toJson(writer, subCampaign.properties)
            writer.name("customProperties")
            nullableStringAdapter.toJson(writer, subCampaign.customProperties)
            writer.name("isSingleCampaign")
            booleanAdapter.toJson(writer, subCampaign.isSingleCampaign)
            writer.endObject()
            return
        }
        // A null SubCampaign is not written as JSON null; callers that need that must use the
        // nullSafe wrapper named in the message.
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
}
