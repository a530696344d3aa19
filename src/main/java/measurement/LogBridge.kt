package measurement

/** Routes log calls to the runtime that hosts it. */
class LogBridge(@JvmField val host: MeasurementRuntime)
