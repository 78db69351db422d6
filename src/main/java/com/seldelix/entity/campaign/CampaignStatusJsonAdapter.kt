/*
 * Converts CampaignStatus to and from a JSON object with ten fixed keys, using Moshi. Reading
 * walks the object once and hands each known key to a shared adapter for its type, clearing that
 * key's bit in a mask. When every key was seen it builds the object directly; otherwise it goes
 * through Kotlin's default-arguments constructor, which is looked up once and cached. Writing
 * emits all ten keys in the same order. The key list, the branch indices and the mask bits must
 * stay aligned.
 */
package com.seldelix.entity.campaign

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CampaignStatusJsonAdapter(moshi: Moshi) : JsonAdapter<CampaignStatus>() {
    /**
     * selectName returns a key's index in this list, so the order here fixes the numbering of the
     * when branches in fromJson and the bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("campaignId",
            "shownCountPerSession",
            "shownCountPerDay",
            "shownCountPerDayLastXDays",
            "countResetDate",
            "totalDaysShown",
            "count",
            "lastShownTime",
            "sessionId",
            "createdTime")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "campaignId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "shownCountPerSession")

    /**
     * Int is boxed because a generic map type cannot hold primitive values.
     */
    private val mutableMapOfStringIntAdapter: JsonAdapter<MutableMap<String, Int>> =
            moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
                    Int::class.javaObjectType), emptySet(), "shownCountPerDayLastXDays")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "lastShownTime")

    /**
     * Filled on the first partial read and volatile so other threads see it; a race at worst
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CampaignStatus>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("CampaignStatus").append(')') }

    override fun fromJson(reader: JsonReader): CampaignStatus {
        var campaignId: String? = null
        var shownCountPerSession: Int = 0
        var shownCountPerDay: Int = 0
        var shownCountPerDayLastXDays: MutableMap<String, Int>? = null
        var countResetDate: String? = null
        var totalDaysShown: Int = 0
        var count: Int = 0
        var lastShownTime: Long = 0L
        var sessionId: String? = null
        var createdTime: Long = 0L
        // Starts with all bits set; bit n (0 to 9) is cleared when the key at index n is read, so
        // a cleared bit means the parsed value is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values; a repeated known key
                    // simply overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is accepted here and still clears the bit, so an explicit null
                    // replaces any constructor default.
                    campaignId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    // A JSON null for a non-null field throws JsonDataException naming the field
                    // and path, rather than leaving zero.
                    shownCountPerSession = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("shownCountPerSession", "shownCountPerSession",
                                    reader)

                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    shownCountPerDay = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("shownCountPerDay", "shownCountPerDay", reader)

                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    // Throwing here means a cleared 0x8 bit always comes with a non-null map.
                    shownCountPerDayLastXDays = this.mutableMapOfStringIntAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("shownCountPerDayLastXDays",
                                    "shownCountPerDayLastXDays", reader)

                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    countResetDate = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    totalDaysShown = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("totalDaysShown", "totalDaysShown", reader)

                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    count = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count",
                            "count", reader)

                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    lastShownTime = this.longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("lastShownTime", "lastShownTime", reader)

                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    sessionId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    createdTime = this.longAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("createdTime", "createdTime", reader)

                    mask0 = mask0 and 0x200.inv()
                }
            }
        }
        reader.endObject()
        // Reading all ten keys clears 0x3FF, leaving 0xFFFFFC00. For example, JSON with only
        // campaignId and count leaves 0xFFFFFFBE, which fails this test and takes the reflective
        // path.
        if (mask0 == 0xfffffc00.toInt()) {
            // All parameters are present
            return CampaignStatus(
                campaignId = campaignId,
                shownCountPerSession = shownCountPerSession,
                shownCountPerDay = shownCountPerDay,
                shownCountPerDayLastXDays = shownCountPerDayLastXDays ?: throw
                        NullPointerException(
                            "null cannot be cast to non-null type kotlin.collections.MutableMap<kotlin.String, kotlin.Int>"),
                countResetDate = countResetDate,
                totalDaysShown = totalDaysShown,
                count = count,
                lastShownTime = lastShownTime,
                sessionId = sessionId,
                createdTime = createdTime
        )
        } else {
            // This constructor takes the ten fields, the mask and a marker. A set bit makes Kotlin
            // ignore the passed value (the local's zero or null) and use that parameter's default.
            // Map::class.java matches how the MutableMap parameter appears on the JVM.
            val localConstructor: Constructor<CampaignStatus> = this.constructorRef ?:
            CampaignStatus::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Map::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // Reflection call with all arguments
            return localConstructor.newInstance(campaignId, shownCountPerSession, shownCountPerDay,
                    shownCountPerDayLastXDays, countResetDate, totalDaysShown, count, lastShownTime,
                    sessionId, createdTime, mask0, null)
        }
    }

    /**
     * Rejects a null value with NullPointerException; wrapping the adapter with nullSafe() writes
     * JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value: CampaignStatus?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer!!.beginObject()
        // Keys are written in the same order as in options for every value, and null strings are
        // passed to the string adapter as they are.
        writer!!.name("campaignId")
        this.nullableStringAdapter.toJson(writer, value!!.campaignId)
        writer!!.name("shownCountPerSession")
        this.intAdapter.toJson(writer, value!!.shownCountPerSession)
        writer!!.name("shownCountPerDay")
        this.intAdapter.toJson(writer, value!!.shownCountPerDay)
        writer!!.name("shownCountPerDayLastXDays")
        this.mutableMapOfStringIntAdapter.toJson(writer, value!!.shownCountPerDayLastXDays)
        writer!!.name("countResetDate")
        this.nullableStringAdapter.toJson(writer, value!!.countResetDate)
        writer!!.name("totalDaysShown")
        this.intAdapter.toJson(writer, value!!.totalDaysShown)
        writer!!.name("count")
        this.intAdapter.toJson(writer, value!!.count)
        writer!!.name("lastShownTime")
        this.longAdapter.toJson(writer, value!!.lastShownTime)
        writer!!.name("sessionId")
        this.nullableStringAdapter.toJson(writer, value!!.sessionId)
        writer!!.name("createdTime")
        this.longAdapter.toJson(writer, value.createdTime)
        writer.endObject();
    }
}
