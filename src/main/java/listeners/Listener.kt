/*
 * Receives an Exception raised while handling settings, to log it.
 */
package listeners

interface Listener {
    fun logSettingsError(exception: Exception)
}
