/*
 * Converts Criteria to and from a JSON object with eight string keys through Moshi. fromJson reads
 * each known key with one shared nullable-string adapter, clears one mask bit per key it sees and
 * skips unknown keys. With all eight keys seen it calls the Criteria constructor directly;
 * otherwise it uses the reflective defaults constructor cached in constructorRef. toJson writes
 * the same eight keys in declaration order.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CriteriaJsonAdapter(moshi: Moshi) : JsonAdapter<Criteria>() {
    /**
     * A name's position in this list is both the case selectName returns and the mask bit that
     * case clears: criteriaType is 0 and fromDate is 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("criteriaType", "field",
            "value", "matchingType", "type", "identifier", "toDate", "fromDate")

    /**
     * Every property is String?, so one adapter serves all eight keys, even though it is created
     * under the criteriaType name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "criteriaType")

    /**
     * Filled on the first read that misses a key and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<Criteria>? = null

    /**
     * 30 is the exact length of GeneratedJsonAdapter(Criteria): 21 + 8 + 1.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Criteria").append(')')
    }

    override fun fromJson(reader: JsonReader): Criteria {
        var criteriaType: String? = null
        var field: String? = null
        var value: String? = null
        var matchingType: String? = null
        var type: String? = null
        var identifier: String? = null
        var toDate: String? = null
        var fromDate: String? = null
        // Each bit that is cleared marks a property read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    criteriaType = nullableStringAdapter.fromJson(reader)
                    // Case i clears bit i, so 0xfffffffe clears bit 0. A repeated key overwrites
                    // the variable and clears the same bit again.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    field = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    value = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    matchingType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    identifier = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    toDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    fromDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Names outside options give -1. Both the name and its value are consumed so
                    // that the reader stays positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means bits 0 through 7 are all cleared. If only field and value appear, bits
        // 1 and 2 clear, mask0 is 0xfffffff9 and the else branch runs.
        if (mask0 == 0xffffff00.toInt()) {
            return Criteria(
                    criteriaType = criteriaType,
                    field = field,
                    value = value,
                    matchingType = matchingType,
                    type = type,
                    identifier = identifier,
                    toDate = toDate,
                    fromDate = fromDate
            )
        } else {
            // Missing properties take their defaults through the synthetic constructor
            val localConstructor: Constructor<Criteria> = this.constructorRef
                    ?: Criteria::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Set bits in mask0 tell the constructor which arguments to replace with defaults.
            // Every Criteria default is null, so the result matches passing the nulls directly.
            // The marker argument is null.
            val _result = localConstructor.newInstance(
                    criteriaType, field, value, matchingType, type, identifier, toDate, fromDate,
                    mask0, null
            )
            return _result
        }
    }

    override fun toJson(writer: JsonWriter, value_: Criteria?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still passed to the writer; whether they appear as JSON nulls
        // depends on its serializeNulls setting.
        writer.beginObject()
        writer.name("criteriaType")
        nullableStringAdapter.toJson(writer, value_.criteriaType)
        writer.name("field")
        nullableStringAdapter.toJson(writer, value_.field)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)
        writer.name("matchingType")
        nullableStringAdapter.toJson(writer, value_.matchingType)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("identifier")
        nullableStringAdapter.toJson(writer, value_.identifier)
        writer.name("toDate")
        nullableStringAdapter.toJson(writer, value_.toDate)
        writer.name("fromDate")
        nullableStringAdapter.toJson(writer, value_.fromDate)
        writer.endObject()
    }
}
