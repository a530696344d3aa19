/*
 * A single-method interface yielding the camera's CameraInfo, usable as a lambda.
 */
package cameracore

import cameraconfig.CameraInfo

fun interface Camera {
    fun info(): CameraInfo
}
