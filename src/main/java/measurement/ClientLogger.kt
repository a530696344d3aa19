/*
 * Logs an event's origin, name and params on the runtime's info channel as Logging event.
 */
package measurement

import android.os.Bundle

class ClientLogger(private val runtime: MeasurementRuntime) {
    fun logInternalEvent(origin: String?, name: String?, params: Bundle?) {
        runtime.logger.infoChannel.logFormatted("Logging event", origin, name, params)
    }
}
