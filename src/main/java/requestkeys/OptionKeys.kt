/*
 * Builds an option key by prefixing a capture request key's name.
 */
package requestkeys

import android.hardware.camera2.CaptureRequest

object OptionKeys {
    @JvmStatic
    fun fromKey(key: CaptureRequest.Key<*>): String = "camera2.captureRequest.option." + key.name
}
