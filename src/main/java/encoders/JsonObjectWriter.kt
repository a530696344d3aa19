package encoders

import android.util.JsonWriter
import java.io.Writer

/**
 * Writes values as JSON to `output`. The object that write() begins for an encoded class stays open
 * until finish(), so that its fields may still be added.
 */
class JsonObjectWriter(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, (Any, JsonObjectWriter) -> Unit>,
    private val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    private val fallbackEncoder: (Any, JsonObjectWriter) -> Unit,
    private val ignoreNulls: Boolean
) {
    @JvmField
    val output = JsonWriter(writer)

    private var openObjects = 0

    fun write(value: Any?): JsonObjectWriter {
        encode(value, true)
        return this
    }

    /** Writes a named field of the object being encoded; a null one is left out when ignoreNulls. */
    fun add(name: String, value: Any?): JsonObjectWriter {
        if (value != null || !ignoreNulls) {
            output.name(name)
            encode(value, false)
        }
        return this
    }

    fun finish() {
        while (openObjects > 0) {
            output.endObject()
            openObjects--
        }
    }

    private fun encode(value: Any?, leaveOpen: Boolean) {
        when (value) {
            null -> output.nullValue()
            is String -> output.value(value)
            is Boolean -> output.value(value)
            is Number -> output.value(value)
            is Map<*, *> -> {
                output.beginObject()
                value.forEach { (key, item) -> add(key.toString(), item) }
                output.endObject()
            }
            is Iterable<*> -> {
                output.beginArray()
                value.forEach { encode(it, false) }
                output.endArray()
            }
            else -> {
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) {
                    return encode(valueEncoder(value), leaveOpen)
                }
                output.beginObject()
                (objectEncoders[value.javaClass] ?: fallbackEncoder)(value, this)
                if (leaveOpen) openObjects++ else output.endObject()
            }
        }
    }
}
