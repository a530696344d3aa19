/*
 * Three priorities with fixed integer values; fromValue maps a value back and throws
 * IllegalArgumentException for any other.
 */
package priorities

enum class Priorities(val value: Int) {
    DEFAULT(0),
    VERY_LOW(1),
    HIGHEST(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): Priorities =
            entries.firstOrNull { it.value == value } ?: throw IllegalArgumentException("Unknown priority $value")
    }
}
