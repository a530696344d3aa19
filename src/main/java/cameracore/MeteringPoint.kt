/*
 * A metering point whose single member is its Float size.
 */
package cameracore

interface MeteringPoint {
    val size: Float
}
