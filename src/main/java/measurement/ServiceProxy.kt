package measurement

/** The service side of measurement, over its runtime when one is running. */
class ServiceProxy(@JvmField val runtime: MeasurementRuntime?) {
    fun scheduler(): RuntimeScheduler = checkNotNull(runtime) { "Runtime not created" }.scheduler
}
