package cameracore

import java.nio.ByteBuffer

/** One plane of an image: its bytes, and the strides between its rows and its pixels. */
interface PlaneProxy {
    fun buffer(): ByteBuffer

    fun rowStride(): Int

    fun pixelStride(): Int
}
