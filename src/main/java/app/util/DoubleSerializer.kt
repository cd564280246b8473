/*
 * Gson serializer that writes a Double with no fractional part as an integer, so 3.0 becomes 3
 * while 2.5 stays 2.5.
 */
package app.util

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal object DoubleSerializer : JsonSerializer<Double> {

    override fun serialize(src: Double, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val longValue = src.toLong()
        return if (src == longValue.toDouble()) {
            JsonPrimitive(longValue)
        } else JsonPrimitive(src)
    }
}
