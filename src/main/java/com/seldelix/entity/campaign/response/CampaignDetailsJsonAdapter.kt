/*
 * Reads and writes CampaignDetails as a JSON object for Moshi. fromJson walks the object's keys,
 * reads each known one through a delegate adapter and clears that key's bit in a mask. When every
 * key was seen it uses the plain constructor; otherwise it uses Kotlin's synthetic defaults
 * constructor. toJson always writes all three keys.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CampaignDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<CampaignDetails>() {
    /**
     * The order of these names fixes the indexes that selectName returns, and the when branches 0
     * to 2 depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("eventName", "matchingType", "campaigns")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "eventName")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "matchingType")
    private val mutableListOfCampaignAdapter: JsonAdapter<MutableList<Campaign>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, Campaign::class.java), emptySet(), "campaigns")
    /**
     * The reflective lookup of the defaults constructor is cached here after its first use, and
     * volatile makes the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<CampaignDetails>? = null
    override fun fromJson(reader: JsonReader): CampaignDetails {
        var eventName: String? = null
        var matchingType: String? = null
        var campaigns: MutableList<Campaign>? = null
        // Each bit marks a property that was not present in the JSON and must take its default
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for eventName or campaigns throws here instead of falling back
                    // to the default.
                    eventName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventName", "eventName", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // Unlike the other two keys, an explicit null is kept here and replaces the
                    // empty-string default.
                    matchingType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    campaigns = mutableListOfCampaignAdapter.fromJson(reader) ?: throw Util.unexpectedNull("campaigns", "campaigns", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // With all three keys present, -1 with bits 1, 2 and 4 cleared is -8. If matchingType is
        // missing, mask0 is -6, so the else branch runs.
        if (mask0 == -8) {
            return CampaignDetails(eventName as String,
                    matchingType,
                    campaigns as MutableList<Campaign>
            )
        } else {
            val localConstructor: Constructor<CampaignDetails>? = this.constructorRef
            val constructor = localConstructor
                    ?: CampaignDetails::class.java.getDeclaredConstructor(
                            String::class.java, String::class.java, MutableList::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Each set mask bit tells the constructor to ignore the null passed for that parameter
            // and use the property's default. The trailing null fills the marker parameter.
            return constructor.newInstance(eventName,
                    matchingType,
                    campaigns,
                    mask0, null)
        }
    }
    override fun toJson(writer: JsonWriter, value: CampaignDetails?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("eventName")
        stringAdapter.toJson(writer, value.eventName)
        writer.name("matchingType")
        nullableStringAdapter.toJson(writer, value.matchingType)
        writer.name("campaigns")
        mutableListOfCampaignAdapter.toJson(writer, value.campaigns)
        writer.endObject()
    }
    override fun toString(): String = StringBuilder(37).append("GeneratedJsonAdapter(").append("CampaignDetails").append(')').toString()
}
