package camerabridge

/** An error that the camera channel replies with its own code, message and details. */
class PlatformError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)
