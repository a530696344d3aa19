/*
 * Gives a camera's current camera state and zoom state, both untyped.
 */
package cameraconfig

interface CameraInfo {
    fun cameraState(): Any?

    fun zoomState(): Any?
}
