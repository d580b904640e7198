/*
 * Maps JSON hex color strings to color ints and back for values tagged NullableHexColor; reading
 * never returns null, while a null value is written as JSON null.
 */
package com.talsano.surveys.infrastructure.serialization

import android.graphics.Color

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

internal class MoshiNullableColorAdapter : JsonAdapter<Int?>() {

    // Missing or unparsable colors fall back to 0.
    @FromJson
    @NullableHexColor
    override fun fromJson(reader: JsonReader): Int? {
        return if (reader.peek() != JsonReader.Token.NULL) {
            runCatching { Color.parseColor(reader.nextString()) }.getOrNull() ?: 0
        } else {
            // Consumes the null token so the reader moves past it.
            reader.nextNull<Unit>()
            0
        }
    }

    @ToJson
    override fun toJson(
        writer: JsonWriter,
        @NullableHexColor value: Int?
    ) {
        // Writes the ARGB int without padding, e.g. 0xFF112233 becomes "#ff112233".
        writer.value(
            if (value != null) {
                "#" + Integer.toHexString(value)
            } else {
                null
            }
        )
    }
}
