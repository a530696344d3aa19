package camera

import android.hardware.camera2.CameraDevice

/** Access to a camera device; the params carry the handler below API 28. */
open class BaseDeviceAccess(@JvmField val device: CameraDevice, @JvmField val params: HandlerParams?)
