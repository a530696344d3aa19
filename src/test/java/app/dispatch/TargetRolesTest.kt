/*
 * Robolectric tests that fix what a DispatchWrapper holds and does for each role number: free
 * space from the shadowed file-system stats, list child bounds, a value sink that works only while
 * it is being collected, JSON encoding, store providers, default targets built from the role
 * alone, and camera access chosen by API level. Each test builds wrappers from a role and a
 * target, from a role alone, or from a block or camera device, and checks the resulting target or
 * its method results. Two tests change global state (the quirk registry and Build.VERSION.SDK_INT)
 * and reset it in a finally block, so a failed assertion cannot leak that state into later tests.
 */
package app.dispatch

import android.content.Context
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import backend.BackendClient
import camera.BaseDeviceAccess
import camera.PieDeviceAccess
import encoders.JsonEncoderConfig
import encoders.JsonObjectWriter
import inject.CachedProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import quirks.QuirkRegistry
import recycler.ItemParams
import recycler.ListLayout
import store.ClientStore
import store.ConfigStore
import store.StoreConfig
import streams.ValueSink
import tables.EntryTable
import java.io.File
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class TargetRolesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs a suspending block to completion on the calling thread and rethrows anything it failed
     * with. startCoroutine runs the block only up to its first real suspension, so this works only
     * for blocks that never suspend without resuming; such a block would make this return before
     * it finished, with no error.
     */
    private fun runSuspending(block: suspend () -> Unit) {
        var failure: Throwable? = null
        block.startCoroutine(Continuation(EmptyCoroutineContext) { failure = it.exceptionOrNull() })
        failure?.let { throw it }
    }

    @Test
    fun availableBytesComeFromStatFsOfTheFolder() {
        val folder = File("/data/recordings")
        // Registers 100 total, 50 free and 25 available blocks for the folder; the shadow reports
        // a 4096-byte block size, so 25 × 4096 = 102400 bytes are expected.
        ShadowStatFs.registerStats(folder, 100, 50, 25)
        assertEquals(25L * 4096, DispatchWrapper(FileOptions(FileSettings(File(folder, "a.mp4")))).getAvailableBytes2())
        // A bare file name has no parent folder, and for that case the expected result is
        // Long.MAX_VALUE rather than a StatFs reading.
        assertEquals(Long.MAX_VALUE, DispatchWrapper(FileOptions(FileSettings(File("a.mp4")))).getAvailableBytes2())
        // Role 2 with a null target must fail with an AssertionError, not return a value.
        assertThrows(AssertionError::class.java) { DispatchWrapper(2, null).getAvailableBytes2() }
    }

    @Test
    fun listBoundsComeFromTheLaidOutGroup() {
        val group = object : ViewGroup(context) {
            override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
        }
        group.setPadding(16, 0, 24, 0)
        val child = View(context)
        group.addView(child, ItemParams(100, 50).apply {
            leftMargin = 4
            rightMargin = 6
            decorInsets.set(8, 0, 10, 0)
        })
        // onLayout is empty, so the group does not place its child; both layout calls are needed
        // to give the child real edges for the bounds getters to read.
        group.layout(0, 0, 1080, 200)
        child.layout(20, 0, 120, 50)
        val bounds = DispatchWrapper(3, ListLayout(group))
        assertSame(child, bounds.getChildAt(0))
        assertNull(bounds.getChildAt(1))
        // Traced: start = child left 20 − decor inset 8 − margin 4 = 8; end = child right 120 +
        // decor inset 10 + margin 6 = 136; 1056 is the 1080 width less the right padding of 24; 16
        // is the left padding.
        assertEquals(listOf(8, 136, 1056, 16),
            listOf(bounds.getDecoratedStart(child), bounds.getDecoratedEnd(child), bounds.getAvailableSize(), bounds.getSize()))
    }

    @Test
    fun valueSourceRunsItsBlockOnASinkReleasedAfterwards() {
        val received = mutableListOf<Any?>()
        var escaped: ValueSink? = null
        // The block runs with a ValueSink as its receiver; keeping `this` lets the test reach the
        // sink after collection has ended.
        val source = DispatchWrapper {
            emit(1)
            emit("two")
            escaped = this
        }
        runSuspending {
            source.collectValue(object : ValueSink {
                override suspend fun emit(value: Any?) {
                    received.add(value)
                }
            })
        }
        assertEquals(listOf(1, "two"), received)
        // Once collectValue has returned, the sink given to the block must refuse further emits
        // with an IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runSuspending { escaped!!.emit(3) } }
    }

    @Test
    fun toJsonStringUsesTheConfiguredEncoders() {
        val pairEncoder = fun(value: Any, writer: JsonObjectWriter) {
            value as Pair<*, *>
            writer.add("first", value.first).add("second", value.second)
        }
        // Value encoders turn a whole value into a JSON scalar (here a UUID into its string); the
        // pair encoder instead writes named fields through the object writer.
        val valueEncoders = mapOf<Class<*>, (Any) -> Any?>(UUID::class.java to fun(value: Any): Any? = value.toString())
        val json = DispatchWrapper(3, JsonEncoderConfig(mapOf(Pair::class.java to pairEncoder), valueEncoders))
        val compact = DispatchWrapper(3, JsonEncoderConfig(mapOf(Pair::class.java to pairEncoder), ignoreNulls = true))
        // Lists become JSON arrays that keep their nulls, and the UUID goes through its value
        // encoder into a quoted string.
        assertEquals("""{"a":[1,"x",null,true],"id":"00000000-0000-0000-0000-000000000001"}""",
            json.toJsonString(mapOf("a" to listOf(1, "x", null, true), "id" to UUID(0, 1))))
        assertEquals("""{"first":{"first":1,"second":2},"second":null}""", json.toJsonString(Pair(Pair(1, 2), null)))
        // With ignoreNulls set, the null second field is dropped rather than written as null.
        assertEquals("""{"first":{"first":1,"second":2}}""", compact.toJsonString(Pair(Pair(1, 2), null)))
        // The compact config has no UUID encoder, so a UUID given as the top-level value is
        // rejected with an IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { compact.toJsonString(UUID(0, 1)) }
    }

    @Test
    fun providersBuildStoresOrHandOutTheTarget() {
        val client = BackendClient()
        // Role 11 reads the client from the inner role-3 wrapper and builds a ClientStore around
        // it; the assertNotSame below shows that each get() builds a fresh store.
        val clients = DispatchWrapper(11, DispatchWrapper(3, client))
        val store = clients.get() as ClientStore
        assertSame(client, store.client)
        assertNotSame(store, clients.get())

        val config = StoreConfig()
        var asked = 0
        val configs = DispatchWrapper(12, CachedProvider { asked++; config })
        assertSame(config, (configs.get() as ConfigStore).config)
        assertSame(config, (configs.get() as ConfigStore).config)
        // The counter stays at 1 over two get() calls, so the config supplier ran only once while
        // both stores hold the same config.
        assertEquals(1, asked)

        assertSame(client, DispatchWrapper.wrap(client).get())
        // wrap rejects null with a NullPointerException.
        assertThrows(NullPointerException::class.java) { DispatchWrapper.wrap(null) }
    }

    @Test
    fun roleAloneBuildsItsDefaultTarget() {
        assertEquals(HashMap::class.java, DispatchWrapper(10).target!!.javaClass)
        val nested = DispatchWrapper(20).target as DispatchWrapper
        assertEquals(21, nested.role)
        assertTrue(nested.target is EntryTable)
        // Role 25 yields no target while the registry holds no surface-combination quirk.
        assertNull(DispatchWrapper(25).target)
        val quirk = ExtraSupportedSurfaceCombinationsQuirk()
        QuirkRegistry.instance = QuirkRegistry(listOf(Any(), quirk))
        try {
            // With the quirk registered among unrelated entries, role 25 returns that very quirk
            // instance.
            assertSame(quirk, DispatchWrapper(25).target)
        } finally {
            QuirkRegistry.instance = QuirkRegistry(emptyList())
        }
        @Suppress("UNCHECKED_CAST")
        val recent = DispatchWrapper(7).target as LinkedHashMap<Any?, Any?>
        recent[1] = "a"
        recent[2] = "b"
        // The map is in access order: reading key 1 moves it behind key 2, so the key order
        // becomes [2, 1].
        recent[1]
        assertEquals(listOf(2, 1), recent.keys.toList())
    }

    @Test
    fun cameraDeviceAccessDependsOnTheApiLevel() {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        var device: CameraDevice? = null
        val handler = Handler(Looper.getMainLooper())
        manager.openCamera("0", object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                device = camera
            }

            override fun onDisconnected(camera: CameraDevice) {}

            override fun onError(camera: CameraDevice, error: Int) {}
        }, handler)
        // The open callback is posted to the main-looper handler; without idling, onOpened never
        // runs and device stays null.
        shadowOf(Looper.getMainLooper()).idle()

        val pie = DispatchWrapper(device!!, handler)
        assertEquals(24, pie.role)
        assertTrue(pie.target is PieDeviceAccess)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)
        try {
            val access = DispatchWrapper(device!!, handler).target as BaseDeviceAccess
            assertFalse(access is PieDeviceAccess)
            assertSame(device, access.device)
            // Below API level 28 (here 27), the base access keeps the device, and its params keep
            // the handler that was passed in.
            assertSame(handler, access.params!!.handler)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
