/*
 * Told that availability changed, given the source as an untyped argument.
 */
package listeners

interface ListenerNotifier {
    fun onAvailabilityChanged(source: Any?)
}
