package geo

/** A location request in progress and where its errors go. */
class LocationSession {
    @JvmField
    var errorCallback: LocationErrorCallback? = null
}
