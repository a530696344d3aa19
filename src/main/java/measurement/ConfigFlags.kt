package measurement

object ConfigFlags {
    /** How long a pending screen URI stays current, in milliseconds. */
    @JvmField
    val pendingUriExpiry = ConfigFlag("pending_uri_expiry", 3_600_000L)
}
