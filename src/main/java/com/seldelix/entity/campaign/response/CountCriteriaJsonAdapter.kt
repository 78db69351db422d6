/*
 * Reads and writes CountCriteria as a JSON object with two keys, type and value, through Moshi.
 * fromJson hands each known key to a nullable-string or Int adapter and records the keys it saw in
 * a bitmask. When both keys were seen it calls the constructor directly; otherwise it uses a
 * defaults constructor found by reflection and cached in constructorRef. toJson always writes both
 * keys in the same order.
 */
package com.seldelix.entity.campaign.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CountCriteriaJsonAdapter(moshi: Moshi) : JsonAdapter<CountCriteria>() {
    /**
     * The key order sets the index selectName returns: type is 0 and value is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "value")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "type")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "value")

    /**
     * Looked up on the first read that misses a key and reused after that; volatile so other
     * threads see the cached constructor.
     */
    @Volatile
    private var constructorRef: Constructor<CountCriteria>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("CountCriteria").append(')')
    }

    override fun fromJson(reader: JsonReader): CountCriteria {
        var type: String? = null
        var value: Int = 0
        // Each bit that is cleared marks a property read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null still clears bit 0, so type reaches the constructor as
                    // null instead of taking its default.
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // value may not be null, so a JSON null throws here instead of falling back to
                    // the default.
                    value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                            "value", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both bits cleared gives -1 & ~1 & ~2 = 0xfffffffc. If only type appeared, mask0 stays
        // 0xfffffffe, and the set bit 1 makes value take its default.
        if (mask0 == 0xfffffffc.toInt()) {
            return CountCriteria(
                    type = type,
                    value = value
            )
        } else {
            // Missing properties take their defaults through the synthetic constructor
            val localConstructor: Constructor<CountCriteria> = this.constructorRef
                    ?: CountCriteria::class.java.getDeclaredConstructor(
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            val _result = localConstructor.newInstance(type, value, mask0, null)
            return _result
        }
    }

    override fun toJson(writer: JsonWriter, value_: CountCriteria?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("value")
        intAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
