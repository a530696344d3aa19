package camera

import android.hardware.camera2.CameraDevice

/** Device access on API 28 and above. */
class PieDeviceAccess(device: CameraDevice, params: HandlerParams?) : BaseDeviceAccess(device, params)
