package imaging

import cameracore.PlaneProxy

object PlaneConverter {
    /** The NV21 bytes of three YUV_420_888 planes: all of Y, then V and U interleaved. */
    @JvmStatic
    fun convert(width: Long, height: Long, planes: List<*>): ByteArray {
        val w = width.toInt()
        val h = height.toInt()
        val (y, u, v) = planes.map { reader(it as PlaneProxy) }
        val out = ByteArray(w * h + 2 * (w / 2) * (h / 2))
        var i = 0
        for (row in 0 until h) {
            for (col in 0 until w) out[i++] = y(row, col)
        }
        for (row in 0 until h / 2) {
            for (col in 0 until w / 2) {
                out[i++] = v(row, col)
                out[i++] = u(row, col)
            }
        }
        return out
    }

    /** Reads a plane's byte at (row, col), taking its buffer and strides once. */
    private fun reader(plane: PlaneProxy): (Int, Int) -> Byte {
        val buffer = plane.buffer()
        val rowStride = plane.rowStride()
        val pixelStride = plane.pixelStride()
        return { row, col -> buffer.get(row * rowStride + col * pixelStride) }
    }
}
