/*
 * Static wrappers over android.util.Log for debug and warning lines under a tag.
 */
package logging

import android.util.Log

object LogHelper {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }
}
