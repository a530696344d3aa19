/*
 * Robolectric tests of DispatchWrapper, whose behaviour depends on the role number it is built
 * with. Each test wraps a real or stub target, drives one callback, and checks visible effects:
 * logcat, surface validity, listener calls, recorded replies or receiver result codes.
 */
package app.dispatch

import actionbar.OverflowPresenter
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.SurfaceTexture
import android.location.LocationManager
import android.util.Log
import android.view.Surface
import androidx.profileinstaller.ProfileInstallReceiver
import audio.AudioInput
import channel.MethodReply
import com.google.android.gms.location.LocationAvailability
import geo.FusedLocationSource
import geo.LocationErrorCallback
import menu.MenuHostCallback
import menu.MenuModel
import menu.SubMenuModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import session.CameraSession
import session.SessionRepository
import surfaces.HeldSurface
import z.h0_2
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CallbackRolesTest {
    /**
     * Renders each line logged under a tag as its priority number and message, so whole
     * expectations compare as strings.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { "${it.type} ${it.msg}" }

    @Test
    fun audioReleaseIsLoggedOnlyByRoleZero() {
        val input = AudioInput()
        // Messages end with the target's hashCode in lowercase hex, such as 0x1f.
        val hash = String.format("0x%x", input.hashCode())
        DispatchWrapper(0, input).onSuccess(null)
        DispatchWrapper(0, input).onFailure(RuntimeException())
        // Role 5 on the same target logs nothing, so only two lines are expected.
        DispatchWrapper(5, input).onSuccess(null)
        assertEquals(
            listOf("${Log.DEBUG} Released audio source successfully: $hash",
                "${Log.DEBUG} An error occurred while attempting to release audio source: $hash"),
            logs("Recorder")
        )
    }

    @Test
    fun sessionFailureReleasesSurfacesOnceThenTellsListenerAndRepository() {
        val repository = SessionRepository()
        val heard = mutableListOf<String>()
        // The listener records how many sessions are still closing when it runs, which pins the
        // order of the cleanup steps.
        val session = CameraSession({ heard.add("closed ${repository.closingSessions.size}") }, repository)
        val surface = Surface(SurfaceTexture(0))
        session.heldSurfaces = listOf(HeldSurface(surface))
        repository.sessions.add(session)
        repository.closingSessions.add(session)
        val wrapper = DispatchWrapper(23, session)

        wrapper.onSuccess(null)
        assertTrue(surface.isValid)
        // Failure releases the held surfaces, nulls the list, tells the listener while the session
        // is still closing, then empties both sets.
        wrapper.onFailure(RuntimeException())
        assertFalse(surface.isValid)
        assertNull(session.heldSurfaces)
        assertEquals(listOf("closed 1"), heard)
        assertTrue(repository.sessions.isEmpty() && repository.closingSessions.isEmpty())

        // A repeated failure has no surfaces left but still calls the listener, which now sees
        // zero closing sessions.
        wrapper.onFailure(RuntimeException())
        assertEquals(listOf("closed 1", "closed 0"), heard)
    }

    @Test
    fun otherRolesCloseTheirTargetOnFailure() {
        var closed = false
        // Role 7 must call close() on its target when a failure arrives.
        DispatchWrapper(7, object : h0_2 {
            override fun close() {
                closed = true
            }
        }).onFailure(RuntimeException())
        assertTrue(closed)
    }

    @Test
    fun unavailableLocationIsReportedOnlyWhenServicesAreOff() {
        val context = RuntimeEnvironment.getApplication()
        val locationManager = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val source = FusedLocationSource(context)
        val errors = mutableListOf<Int>()
        locationManager.setLocationEnabled(false)
        DispatchWrapper(3, LocationAvailability(1000)).onAvailabilityChanged(source)
        source.session.errorCallback = LocationErrorCallback { errors.add(it) }
        // With services off and a callback set, status 999 reports nothing, while 1000 reports
        // error 3.
        DispatchWrapper(3, LocationAvailability(999)).onAvailabilityChanged(source)
        DispatchWrapper(3, LocationAvailability(1000)).onAvailabilityChanged(source)
        locationManager.setLocationEnabled(true)
        // Once services are back on, status 1000 reports nothing, leaving only the single 3.
        DispatchWrapper(3, LocationAvailability(1000)).onAvailabilityChanged(source)
        assertEquals(listOf(3), errors)
    }

    @Test
    fun overflowCallbackClosesRootAndPassesSubmenus() {
        val root = MenuModel()
        val submenu = SubMenuModel(SubMenuModel(root))
        val presenter = OverflowPresenter()
        val wrapper = DispatchWrapper(4, presenter)
        // With no presenter callback, a change on a doubly nested submenu closes the root two
        // levels up, and canHandle answers false.
        wrapper.onItemChanged(submenu, true)
        assertTrue(root.isClosed)
        assertFalse(wrapper.canHandle(submenu))

        val heard = mutableListOf<Any?>()
        presenter.callback = object : MenuHostCallback {
            override fun onItemChanged(item: MenuModel?, added: Boolean) {
                heard.add(item to added)
            }

            override fun canHandle(menu: MenuModel?): Boolean = heard.add(menu)
        }
        wrapper.onItemChanged(submenu, false)
        assertTrue(wrapper.canHandle(submenu))
        // A null menu is answered false without reaching the callback, as heard confirms.
        assertFalse(wrapper.canHandle(null))
        assertEquals(listOf(submenu to false, submenu), heard)
        assertThrows(ClassCastException::class.java) { wrapper.canHandle(MenuModel()) }
    }

    @Test
    fun permissionRepliesSucceedOrReportARequestInProgress() {
        val replies = mutableListOf<Any?>()
        val wrapper = DispatchWrapper(9, object : MethodReply {
            override fun success(result: Any?) {
                replies.add(result)
            }

            override fun error(code: String, message: String?, details: Any?) {
                replies.add(code)
            }
        })
        wrapper.s(true)
        wrapper.A()
        // The recorder must hold the success value true, then the error code
        // permissionRequestInProgress.
        assertEquals(listOf(true, "permissionRequestInProgress"), replies)
    }

    @Test
    fun profileInstallResultIsLoggedAndHandedToTheReceiver() {
        val receiver = ProfileInstallReceiver()
        // Without a pending result, setting the receiver's result code would throw
        // IllegalStateException.
        receiver.setPendingResult(BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0))
        val wrapper = DispatchWrapper(6, receiver)
        val failure = IOException("disk")
        // Each code from 5 to 9, sent with the same IOException, must become the receiver's
        // resultCode.
        for (code in 5..9) {
            wrapper.onResult(code, failure)
            assertEquals(code, receiver.resultCode)
        }
        wrapper.j()
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(listOf(Log.DEBUG, Log.ERROR, Log.ERROR, Log.ERROR, Log.DEBUG, Log.DEBUG), logs.map { it.type })
        // Entries at indexes 2, 4 and 5 are checked by message; the one at index 4 is empty.
        assertEquals(listOf("RESULT_IO_EXCEPTION", "", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logs.slice(listOf(2, 4, 5)).map { it.msg })
        // The RESULT_IO_EXCEPTION entry must carry the very IOException that was passed in.
        assertSame(failure, logs[2].throwable)
    }
}
