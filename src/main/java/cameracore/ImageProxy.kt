/*
 * An image exposing its PlaneProxy planes, and a close() to end use.
 */
package cameracore

interface ImageProxy {
    fun planes(): Array<PlaneProxy>

    fun close()
}
