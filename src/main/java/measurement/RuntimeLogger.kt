/*
 * Holds nine fixed LogChannels: debug, verbose and info write under the main tag only, while error
 * and warning each come in main, monitor and service variants.
 */
package measurement

import android.util.Log

class RuntimeLogger {
    @JvmField
    val debugChannel = LogChannel(Log.DEBUG, TAG)

    @JvmField
    val verboseChannel = LogChannel(Log.VERBOSE, TAG)

    @JvmField
    val infoChannel = LogChannel(Log.INFO, TAG)

    @JvmField
    val errorChannel = LogChannel(Log.ERROR, TAG)

    @JvmField
    val errorMonitorChannel = LogChannel(Log.ERROR, MONITOR_TAG)

    @JvmField
    val errorServiceChannel = LogChannel(Log.ERROR, SERVICE_TAG)

    @JvmField
    val warningChannel = LogChannel(Log.WARN, TAG)

    @JvmField
    val warningMonitorChannel = LogChannel(Log.WARN, MONITOR_TAG)

    @JvmField
    val warningServiceChannel = LogChannel(Log.WARN, SERVICE_TAG)

    /**
     * All three tags begin with Measurement, so one prefix filter catches every channel.
     */
    companion object {
        const val TAG = "Measurement"
        const val MONITOR_TAG = "Measurement.Monitor"
        const val SERVICE_TAG = "Measurement.Service"
    }
}
