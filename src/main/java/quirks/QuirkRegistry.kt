package quirks

/** The device quirks in force; the app sets `instance` with its quirks. */
class QuirkRegistry(private val quirks: List<Any>) {
    fun find(type: Class<*>): Any? = quirks.firstOrNull { type.isInstance(it) }

    companion object {
        @JvmStatic
        var instance = QuirkRegistry(emptyList())
    }
}
