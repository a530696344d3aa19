/*
 * A named long flag; RuntimeConfig prefers an override of that name.
 */
package measurement

class ConfigFlag(@JvmField val name: String, @JvmField val defaultValue: Long)
