package measurement

/** The runtime's flags: an override given by name, else the flag's default. */
class RuntimeConfig(private val overrides: Map<String, Long>) {
    fun getLong(appId: String?, flag: ConfigFlag): Long = overrides[flag.name] ?: flag.defaultValue
}
