/*
 * A single class serves as many unrelated callbacks and providers, chosen by an integer role fixed
 * at construction. Each interface method casts the stored target to the type that role needs. The
 * roles cover releasing audio input or tearing down a camera session after a future settles,
 * location-availability errors, overflow-menu callbacks and list-layout measures. They also cover
 * output free space, measurement screen URIs and log routing, profile-installer results,
 * permission replies, JSON encoding and store providers. The secondary constructors and factories
 * fix the role themselves, while the single-int constructor asks initialTarget for a default
 * target.
 */
package app.dispatch

import recycler.BoundsCallback
import recycler.ItemParams
import recycler.ListLayout

import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller

import com.dexterous.flutterlocalnotifications.h_2
import com.google.android.gms.location.LocationAvailability

import io.flutter.plugin.editing.a_2

import java.io.IOException
import java.io.StringWriter
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects

import kotlin.coroutines.coroutineContext

import actionbar.OverflowPresenter
import audio.AudioInput
import backend.BackendClient
import camera.BaseDeviceAccess
import camera.HandlerParams
import camera.PieDeviceAccess
import channel.MethodReply
import encoders.JsonEncoderConfig
import encoders.JsonObjectWriter
import futures.ResultCallback
import geo.FusedLocationSource
import geo.ServiceChecker
import inject.CachedProvider
import inject.ValueProvider
import installer.ResultListener
import listeners.ListenerNotifier
import logging.LogHelper
import measurement.ClientLogger
import measurement.ConfigFlags
import measurement.ConsentCodec
import measurement.ConsentState
import measurement.LogBridge
import measurement.LogChannel
import measurement.MeasurementRuntime
import measurement.ServiceProxy
import menu.MenuHostCallback
import menu.MenuModel
import menu.PendingTask
import menu.SubMenuModel
import quirks.QuirkRegistry
import session.CameraSession
import session.SessionRepository
import sinks.GuardedSink
import store.ClientStore
import store.ConfigStore
import store.StoreConfig
import streams.ValueSink
import streams.ValueSource
import tables.EntryTable

import z.h0_2

/**
 * One object plays many roles, picked by `role`; each method casts `target` to the type its
 * role needs, so calling a method under the wrong role throws ClassCastException.
 */
class DispatchWrapper : ResultCallback, ResultListener, BoundsCallback, h_2, ListenerNotifier, a_2, ValueProvider,
    MenuHostCallback, ValueSource {

    /**
     * Role 2 holds the output options that getAvailableBytes2 reads.
     */
    constructor(t: FileOptions) : this(2, t)
    /**
     * Role 24: from API 28 on, the device is wrapped in PieDeviceAccess and the handler is not
     * passed; earlier versions wrap the handler in HandlerParams for BaseDeviceAccess.
     */
    constructor(device: CameraDevice, handler: Handler) : this(24, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PieDeviceAccess(Objects.requireNonNull(device), null) else BaseDeviceAccess(
        device, HandlerParams(handler))
    )
    /**
     * Role 28 stores the suspend block that collectValue runs.
     */
    constructor(block: suspend ValueSink.() -> Unit) : this(28, block)
    /**
     * The target comes from initialTarget, so role 10 gets an empty HashMap and any unlisted role
     * gets an access-ordered LinkedHashMap.
     */
    constructor(role: Int): this(role, initialTarget(role))

    /**
     * Both fields are vals, so role and target cannot change after this runs.
     */
    constructor(role: Int, target: Any?) : super() {
        this.role = role
        this.target = target
    }

    /**
     * Role 23 and every other non-zero role return silently; only role 0 logs, using the audio
     * input's hash code in hex as an identifier.
     */
    override fun onSuccess(v: Any?) {

        if (this.role == 23) {
            return
        }

        if (this.role != 0) {
            return
        }

        LogHelper.debug("Recorder", String.format("Released audio source successfully: 0x%x", (this.target as AudioInput).hashCode()))
    }

    /**
     * Role 23 tears down a camera session, role 0 logs, and any other role closes the target,
     * which throws ClassCastException if the target is not an h0_2.
     */
    override fun onFailure(t: Throwable) {
        if (role == 23) {
            val session = target as CameraSession
            // Held surfaces are released and the field is cleared under the session lock, so a
            // second failure on the same session finds null and releases nothing twice.
            synchronized(session.lock) {
                val surfaces = session.heldSurfaces
                if (surfaces != null) {
                    for (surface in surfaces) {
                        surface.releaseUse()
                    }
                    session.heldSurfaces = null
                }
            }
            // The listener hears of the close before the repository is told; removal from the
            // repository list takes the repository's own lock, separately from the session lock.
            session.stateListener.onClosed()
            val repository: SessionRepository = session.repository
            repository.onSessionFinished(session)
            synchronized(repository.lock) {
                repository.sessions.remove(session)
            }
            return
        }

        if (this.role == 0) {
            LogHelper.debug("Recorder", String.format("An error occurred while attempting to release audio source: 0x%x", (this.target as AudioInput).hashCode()))
            return
        }

        (this.target as h0_2).close()
    }

    override fun onAvailabilityChanged(source: Any?) {

        // The client comes from the argument, but the availability value comes from the stored
        // target.
        val client = source as FusedLocationSource
        val availability = target as LocationAvailability

        synchronized(client) {
            // The error fires only when w is at least 1000 and the location service is off; for
            // example, w = 1000 with the service disabled reaches the callback with code 3.
            if (availability.w < 1000 || ServiceChecker.isLocationServiceEnabled(client.context)) {
                return
            }
            val errorCallback = client.session.errorCallback ?: return
            errorCallback.onError(3)
        }
    }

    /**
     * A submenu item closes its whole menu tree through the root before the change is forwarded;
     * with no presenter callback, nothing is forwarded.
     */
    override fun onItemChanged(item: MenuModel?, added: Boolean) {
        if (item is SubMenuModel) {
            item.parentMenu.rootMenu().close(false)
        }
        val listener = (target as OverflowPresenter).callback
        if (listener == null) {
            return
        }

        listener.onItemChanged(item, added)
    }

    /**
     * A missing parent directory makes the !! throw NullPointerException, which is caught and
     * yields Long.MAX_VALUE; the AssertionError is an Error, so it escapes the catch.
     */
    fun getAvailableBytes2(): Long {
        val outputOptions = this.target as FileOptions?
        try {
            if (outputOptions is FileOptions) {
                val parentFile = outputOptions.settings.file.parentFile!!
                val path = parentFile.path
                return StatFs(path).availableBytes
            }
            throw AssertionError("Unknown OutputOptions: $outputOptions")
        } catch (e: RuntimeException) {
            LogHelper.warn("OutputStorageImpl", "Fail to access the available bytes.", e)
            return Long.MAX_VALUE
        }
    }

    /**
     * Delegates straight to the layout, so out-of-range indexes behave as the layout decides.
     */
    override fun getChildAt(index: Int): View? {
        return (target as ListLayout).childAt(index)
    }


    /**
     * A null menu yields false; any other menu is cast to SubMenuModel, so a plain MenuModel
     * throws ClassCastException.
     */
    override fun canHandle(menu: MenuModel?): Boolean {
        val presenter = target as OverflowPresenter
        if (menu == null) {

            return false
        }

        menu as SubMenuModel
        val callback = presenter.callback
        if (callback != null) {

            return callback.canHandle(menu)
        }

        return false
    }

    // Runs the stored block against a guarded sink and always releases the sink afterwards.
    override suspend fun collectValue(value: ValueSink) {
        // The sink is bound to the calling coroutine's context.
        val sink = GuardedSink(value, coroutineContext)
        try {
            (target as suspend ValueSink.() -> Unit).invoke(sink)
        } finally {
            sink.release()
        }
    }

    /**
     * The start edge subtracts the decoration inset and margin from the view's left, so left 50,
     * inset 4 and margin 6 give 40.
     */
    override fun getDecoratedStart(view: View): Int {
        val layoutParams = view.layoutParams as ItemParams
        return view.left - layoutParams.decorInsets.left - layoutParams.leftMargin
    }

    /**
     * Width minus right padding: a 1080 layout with 16 right padding gives 1064.
     */
    override fun getAvailableSize(): Int {
        val layoutManager = target as ListLayout
        return layoutManager.layoutWidth - layoutManager.rightPadding()
    }

    /**
     * Returns the left padding, which pairs with getAvailableSize as the start of the usable span.
     */
    override fun getSize(): Int {
        return (target as ListLayout).leftPadding()
    }

    /**
     * The end edge adds the inset and margin to the right side, so right 200, inset 4 and margin 6
     * give 210.
     */
    override fun getDecoratedEnd(view: View): Int {
        val layoutParams = view.layoutParams as ItemParams
        return view.right + layoutParams.decorInsets.right + layoutParams.rightMargin
    }


    /**
     * The thread check runs before anything else, and a restricted runtime stores nothing.
     */
    fun setCurrentScreen(path: String?, bundle: Bundle) {
        val runtime = target as MeasurementRuntime
        val scheduler = runtime.scheduler
        val prefs = runtime.prefs
        MeasurementRuntime.checkComponent(scheduler)
        scheduler.checkOnThread()
        if (runtime.isRestricted()) {
            return
        }
        // Every bundle key becomes a query parameter on the path, so path "home" with key a = "1"
        // gives "home?a=1"; an empty bundle yields null and the method returns before storing.
        var uri: String? = if (bundle.isEmpty) null else {
            val builder = Uri.Builder()
            builder.path(path)
            for (key in bundle.keySet()) {
                builder.appendQueryParameter(key, bundle.getString(key))
            }
            builder.build().toString()
        }
        if (TextUtils.isEmpty(uri)) {
            return
        }

        // The URI and the current time are stored together, and isIntervalElapsed later measures
        // age from that time.
        MeasurementRuntime.checkStorage(prefs)
        prefs.pendingUri.store(uri)
        prefs.pendingUriTime.write(System.currentTimeMillis())
    }


    /**
     * Sends the granted flag back as the reply's success value.
     */
    override fun s(granted: Boolean) {
        val reply = target as MethodReply
        reply.success(granted)
    }

    override fun j() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Example: stored time 1000, now 5000 and expiry 3000 give an age of 4000 > 3000, so the
     * result is true; with no stored time it is false.
     */
    fun isIntervalElapsed(): Boolean {
        if (hasRecordedTimestamp()) {
            val runtime = target as MeasurementRuntime
            val now = System.currentTimeMillis()
            val prefs = runtime.prefs
            MeasurementRuntime.checkStorage(prefs)
            if (now - prefs.pendingUriTime.read() > runtime.config.getLong(null, ConfigFlags.pendingUriExpiry)) {
                return true
            }
        }
        return false
    }


    /**
     * Answers the reply with a fixed error code and message rather than a result.
     */
    override fun A() {
        val reply = target as MethodReply
        reply.error("permissionRequestInProgress", "Another permission request is already in progress", null)
    }

    /**
     * A stored time of 0 or less counts as nothing recorded.
     */
    fun hasRecordedTimestamp(): Boolean {
        val prefs = (target as MeasurementRuntime).prefs
        MeasurementRuntime.checkStorage(prefs)
        return prefs.pendingUriTime.read() > 0L
    }

    /**
     * Unknown codes map to an empty message, and the result code is set on the receiver in every
     * case.
     */
    override fun onResult(resultCode: Int, throwable: Any?) {
        val message = when (resultCode) {
            ProfileInstaller.RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            ProfileInstaller.RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            ProfileInstaller.RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            ProfileInstaller.RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            ProfileInstaller.RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        // Only these three failure codes log at error level with the throwable; a non-null
        // throwable that is not a Throwable throws ClassCastException here.
        if (resultCode == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND || resultCode == ProfileInstaller.RESULT_IO_EXCEPTION ||
            resultCode == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.e("ProfileInstaller", message, throwable as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }
        val receiver = target as ProfileInstallReceiver
        receiver.setResultCode(resultCode)
    }

    /**
     * Role 17 is the client side: a non-empty appId throws, while an empty one logs an "_err"
     * event with origin "auto" and ignores name.
     */
    fun sendEvent(appId: String?, name: String?, params: Bundle?) {
        if (role == 17) {
            val clientLogger = target as ClientLogger
            if (!TextUtils.isEmpty(appId)) {
                throw IllegalStateException("Unexpected call on client side")
            }
            clientLogger.logInternalEvent("auto", "_err", params)
            return
        }
        val proxy = target as ServiceProxy
        // Without an appId the event name is only written to the error channel, and only if a
        // runtime exists; otherwise the event is posted as a task of kind 9 carrying this wrapper.
        if (TextUtils.isEmpty(appId)) {
            val runtime = proxy.runtime
            if (runtime != null) {
                val logger = runtime.logger
                MeasurementRuntime.checkComponent(logger)
                logger.errorChannel.logWithArg(name, "AppId not known when logging event")
            }
        } else {
            proxy.scheduler().post(
                PendingTask(this, appId, name, params, 9)
            )
        }
    }

    /**
     * A fresh writer and encoder are built on every call, so calls share no output state.
     */
    fun toJsonString(value: Any?): String {
        val writer = StringWriter()
        try {
            val config = target as JsonEncoderConfig
            val jsonWriter = JsonObjectWriter(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls)
            jsonWriter.write(value)
            jsonWriter.finish()
            jsonWriter.output.flush()
        } catch (e: IOException) {
            // I/O errors are ignored; whatever was written so far is returned
        }
        return writer.toString()
    }

    fun logEvent(priority: Int, tag: String?, args: List<*>, exception: Boolean, loggable: Boolean) {
        val bridge = target as LogBridge
        // Priority 1 is debug, 2 error, 4 verbose and 5 warning; anything else, 3 included, goes
        // to info. For 2 and 5, exception picks the monitor channel first, then a non-loggable
        // call picks the service channel.
        val channel: LogChannel = when (priority) {
            1 -> {
                val logger = (bridge.host as MeasurementRuntime).logger
                MeasurementRuntime.checkComponent(logger)
                logger.debugChannel
            }
            2 -> {
                val logger = (bridge.host as MeasurementRuntime).logger
                MeasurementRuntime.checkComponent(logger)
                if (exception) {
                    logger.errorMonitorChannel
                } else if (!loggable) {
                    logger.errorServiceChannel
                } else {
                    logger.errorChannel
                }
            }
            4 -> {
                val logger = (bridge.host as MeasurementRuntime).logger
                MeasurementRuntime.checkComponent(logger)
                logger.verboseChannel
            }
            5 -> {
                val logger = (bridge.host as MeasurementRuntime).logger
                MeasurementRuntime.checkComponent(logger)
                if (exception) {
                    logger.warningMonitorChannel
                } else if (!loggable) {
                    logger.warningServiceChannel
                } else {
                    logger.warningChannel
                }
            }
            else -> {
                val logger = (bridge.host as MeasurementRuntime).logger
                MeasurementRuntime.checkComponent(logger)
                logger.infoChannel
            }
        }

        // One, two or three args use the matching call; zero or more than three log the tag alone
        // and drop the args.
        val size = args.size
        if (size == 1) {
            channel.logWithArg(args[0], tag)
        } else if (size == 2) {
            channel.logWithArgs(args[0], args[1], tag)
        } else if (size != 3) {
            channel.logMessage(tag)
        } else {
            channel.logFormatted(tag, args[0], args[1], args[2])
        }
    }

    /**
     * Roles 11 and 12 build a new store on each call, from the nested wrapper's target and from
     * the cached provider's value; other roles hand back the target itself.
     */
    override fun get(): Any? {

        return when (this.role) {
            11 -> ClientStore((target as DispatchWrapper).target as BackendClient)
            12 -> ConfigStore((target as CachedProvider).get() as StoreConfig)
            else -> target
        }
    }

    companion object {

        /**
         * Role 14 wraps a non-null instance, and null throws with a message.
         */
        @JvmStatic
        fun wrap(instance: Any?): DispatchWrapper {
            return DispatchWrapper(14, instance ?: throw NullPointerException("instance cannot be null"))
        }

        /**
         * Only a one-character name is decoded; null, empty or longer names fall back to
         * UNINITIALIZED, and the result plays role 15.
         */
        @JvmStatic
        fun fromLevelName(levelName: String?): DispatchWrapper {
            val level: ConsentState
            val isEmpty = TextUtils.isEmpty(levelName)
            if (!isEmpty && levelName!!.length <= 1) {
                level = ConsentCodec.decode(levelName[0])
            } else {
                level = ConsentState.UNINITIALIZED
            }
            return DispatchWrapper(15, level)
        }

        // Default target for the roles that build their own.
        private fun initialTarget(role: Int): Any? {
            // Role 20 nests a role-21 wrapper whose target is an EntryTable, and role 25 holds the
            // quirk lookup result.
            when (role) {
                10 -> {
                    return HashMap<Any?, Any?>()
                }
                20 -> {
                    return DispatchWrapper(21)
                }
                21 -> {
                    return EntryTable()
                }
                25 -> {
                    return QuirkRegistry.instance.find(ExtraSupportedSurfaceCombinationsQuirk::class.java)
                }
                else -> {
                    // Capacity 0, load factor 0.75 and access order true, so iteration runs from
                    // least to most recently accessed.
                    return LinkedHashMap<Any?, Any?>(0, 0.75f, true)
                }
            }
        }
    }


    /**
     * Its runtime type depends on `role`, and it may be null.
     */
    @JvmField
    val target: Any?

    // Selects which role this instance plays.
    @JvmField
    val role: Int

}
