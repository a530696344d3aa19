package listeners

interface ListenerNotifier {
    fun onAvailabilityChanged(lastAvailability: Any?)
}
