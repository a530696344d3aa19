/*
 * Looks up options; a key present with null yields null, not the default.
 */
package camerainterop

class OptionsConfig(private val options: Map<String, Any?>) {
    fun retrieve(key: String, default: Any?): Any? = if (key in options) options[key] else default
}
