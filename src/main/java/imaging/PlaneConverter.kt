package imaging

import cameracore.PlaneProxy

object PlaneConverter {
    /** The NV21 bytes of three YUV_420_888 planes: all of Y, then V and U interleaved. */
    @JvmStatic
    fun convert(width: Long, height: Long, planes: List<*>): ByteArray {
        val w = width.toInt()
        val h = height.toInt()
        val (y, u, v) = planes.map { it as PlaneProxy }
        val out = ByteArray(w * h + 2 * (w / 2) * (h / 2))
        var i = 0
        for (row in 0 until h) {
            for (col in 0 until w) out[i++] = byteAt(y, row, col)
        }
        for (row in 0 until h / 2) {
            for (col in 0 until w / 2) {
                out[i++] = byteAt(v, row, col)
                out[i++] = byteAt(u, row, col)
            }
        }
        return out
    }

    private fun byteAt(plane: PlaneProxy, row: Int, col: Int): Byte =
        plane.buffer().get(row * plane.rowStride() + col * plane.pixelStride())
}
