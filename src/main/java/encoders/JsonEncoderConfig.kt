package encoders

/**
 * How values become JSON: an object encoder writes named fields of its class through the writer, a
 * value encoder turns its class's value into a JSON value, and any other class goes to the
 * fallback, which fails by default.
 */
class JsonEncoderConfig(
    @JvmField val objectEncoders: Map<Class<*>, (Any, JsonObjectWriter) -> Unit>,
    @JvmField val valueEncoders: Map<Class<*>, (Any) -> Any?> = emptyMap(),
    @JvmField val fallbackEncoder: (Any, JsonObjectWriter) -> Unit = { value, _ ->
        throw IllegalArgumentException("No encoder for ${value.javaClass.name}")
    },
    @JvmField val ignoreNulls: Boolean = false
)
