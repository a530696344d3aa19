/*
 * Writes debug and warning logs under its tag; instance is a shared ready-made logger.
 */
package logging

import android.util.Log

class Logger(private val tag: String) {
    fun debug(msg: String) {
        Log.d(tag, msg)
    }

    fun warning(msg: String, throwable: Throwable?) {
        Log.w(tag, msg, throwable)
    }

    companion object {
        @JvmField
        val instance = Logger("FirebaseCrashlytics")
    }
}
