/*
 * Robolectric tests of TaskDispatcher's camera calls, where an integer kind selects the call and
 * the result, or an error triple, comes back through a reply callback. The call helper runs one
 * kind over an argument list and returns what was sent; plane builds fake image planes from row
 * stride, pixel stride and raw bytes. The tests cover the lookup of camera info, state, zoom,
 * request options, planes and metering size, the error reply format, YUV-to-NV21 conversion and
 * the release of a provided surface on the main looper.
 */
package crashlytics.tasks

import android.hardware.camera2.CaptureRequest
import android.os.Looper
import android.util.Size
import android.view.Surface
import camerabridge.PlatformError
import camerabridge.StateType
import camerabridge.StateValue
import cameraconfig.CameraInfo
import cameracore.Camera
import cameracore.ImageProxy
import cameracore.MeteringPoint
import cameracore.PlaneProxy
import cameracore.SurfaceRequest
import camerainterop.CaptureRequestOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import requestkeys.OptionKeys
import java.nio.ByteBuffer
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class CameraCallsTest {
    /**
     * The reply must be sent before handleCameraCall returns; if it is not, sent stays null and
     * `sent!!` fails the test.
     */
    private fun call(kind: Int, vararg args: Any?): List<Any?> {
        var sent: List<Any?>? = null
        TaskDispatcher(kind).handleCameraCall(args.toList()) { sent = it }
        return sent!!
    }

    private fun plane(rowStride: Int, pixelStride: Int, vararg bytes: Int) = object : PlaneProxy {
        // A new buffer is wrapped on each call, so every reader starts at position 0.
        override fun buffer(): ByteBuffer = ByteBuffer.wrap(ByteArray(bytes.size) { bytes[it].toByte() })

        override fun rowStride() = rowStride

        override fun pixelStride() = pixelStride
    }

    @Test
    fun eachCameraCallRepliesWithItsResult() {
        val info = object : CameraInfo {
            override fun cameraState() = "OPEN"

            override fun zoomState() = 2.5f
        }
        val planes = arrayOf<PlaneProxy>(plane(4, 1, 1, 2, 3, 4))
        var closed = false
        val image = object : ImageProxy {
            override fun planes() = planes

            override fun close() {
                closed = true
            }
        }
        val options = CaptureRequestOptions(mapOf(OptionKeys.fromKey(CaptureRequest.CONTROL_AE_MODE) to 1))
        assertEquals(listOf(info), call(21, Camera { info }))
        assertEquals(listOf(StateValue("OPEN", StateType.CAMERA_STATE)), call(22, info))
        assertEquals(listOf(StateValue(2.5f, StateType.ZOOM_STATE)), call(23, info))
        // Kind 24 looks a key up in the request options; the AF key was never set, so the reply
        // for it is null.
        assertEquals(listOf(1), call(24, options, CaptureRequest.CONTROL_AE_MODE))
        assertEquals(listOf(null), call(24, options, CaptureRequest.CONTROL_AF_MODE))
        assertEquals(listOf(planes.asList()), call(25, image))
        assertEquals(listOf(null), call(26, image))
        // Kind 26 closes the image and replies with null.
        assertTrue(closed)
        // The metering size 0.5f comes back widened to the Double 0.5.
        assertEquals(listOf(0.5), call(28, object : MeteringPoint {
            override val size = 0.5f
        }))
    }

    @Test
    fun failuresReplyWithCodeMessageAndDetails() {
        // A PlatformError is replied as [code, message, details].
        assertEquals(listOf("denied", "no access", 7), call(21, Camera { throw PlatformError("denied", "no access", 7) }))
        val cause = RuntimeException("root")
        val reply = call(21, Camera { throw IllegalStateException("busy", cause) })
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: busy"), reply.take(2))
        // Any other throwable is replied as [simple class name, toString, and a string holding its
        // cause and stack trace].
        assertTrue((reply[2] as String).startsWith("Cause: $cause, Stacktrace: java.lang.IllegalStateException: busy"))
    }

    @Test
    fun yuvPlanesConvertToNv21() {
        val y = plane(6, 1, 1, 2, 3, 4, 0, 0, 5, 6, 7, 8)
        val u = plane(4, 2, 10, 0, 11, 0)
        val v = plane(4, 2, 20, 0, 21, 0)
        // Width 4, height 2. Y rows have stride 6, so the two pad bytes after 1 2 3 4 are skipped.
        // U and V have pixel stride 2 and give one 2-sample chroma row. NV21 then takes the 8 Y
        // bytes followed by V and U interleaved: 20 10 21 11.
        val nv21 = call(27, 4L, 2L, listOf(y, u, v)).single() as ByteArray
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11), nv21)
    }

    @Test
    fun providedSurfaceIsReleasedWhenTheCallbackRunsOnTheMainThread() {
        var provided: Triple<Surface, Executor, Runnable>? = null
        TaskDispatcher(0).provideSurface(object : SurfaceRequest {
            override val resolution = Size(640, 480)

            override fun provide(surface: Surface, executor: Executor, callback: Runnable) {
                provided = Triple(surface, executor, callback)
            }
        })
        val (surface, executor, callback) = provided!!
        assertTrue(surface.isValid)
        executor.execute(callback)
        // Running the callback does not release the surface at once; the release waits on the main
        // looper and happens only when it is idled.
        assertTrue(surface.isValid)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(surface.isValid)
    }
}
