/*
 * Adapts one object to many callback interfaces, with the integer kind fixed at construction
 * choosing what each method does. Each switching method branches on kind, so the same instance
 * gives kind-specific answers across unrelated roles. `apply` converts values: it passes them
 * through, reads transport contexts from SQLite, or turns a report into UTF-8 JSON bytes. Other
 * methods pick executors, finish report enqueueing by deleting the sent file, answer camera
 * channel messages, and supply preview surfaces. The only state is kind; no call order is
 * required.
 */
package crashlytics.tasks

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.SurfaceTexture
import android.hardware.camera2.CaptureRequest
import android.util.Base64
import android.util.Log
import android.view.Surface
import async.Callback
import async.Handler
import async.Result
import camerabridge.PlatformError
import camerabridge.StateType
import camerabridge.StateValue
import cameraconfig.CameraInfo
import camerainterop.CaptureRequestOptions
import cameracore.Camera
import cameracore.ImageProxy
import cameracore.MeteringPoint
import cameracore.SurfaceProvider
import cameracore.SurfaceRequest
import camerautil.CameraExecutors
import channels.Invoker
import com.google.firebase.concurrent.ExecutorsRegistrar
import common.Reply
import components.ExecutorContext
import components.Provider
import encoding.ReportJson
import errors.ErrorListener
import executors.DefaultExecutor
import imaging.PlaneConverter
import inject.Deferred
import inject.Resolver
import listeners.Listener
import logging.Logger
import model.Report
import priorities.Priorities
import reports.SentReport
import requestkeys.OptionKeys
import store.Mapper
import store.Notifier
import surfaces.ResourceCallback
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.ScheduledExecutorService

/**
 * kind picks the branch in every switching method, and unmatched values fall to the `else` branch.
 * For example, an instance built with kind 10 reads the database in `apply` but returns
 * `DefaultExecutor.INSTANCE` from `getExecutor`.
 */
class TaskDispatcher(val kind: Int) : Mapper, Resolver, Provider, Handler, ErrorListener, Listener, Callback,
    SurfaceProvider, Notifier, Invoker {

    /**
     * The extra argument is discarded, so instances built with either constructor behave the same
     * for the same kind.
     */
    constructor(kind: Int, argument: Any?) : this(kind)

    /**
     * Kind 9 returns the input unchanged, kind 10 expects a database and returns a list of context
     * records, and every other kind expects a Report and returns encoded bytes.
     */
    override fun apply(input: Any?): Any? {
        when (this.kind) {
            9 -> {
                return input
            }

            10 -> {
                // The join keeps only contexts referenced by at least one event, and `distinct`
                // lists each such context once however many events point at it. Column indexes 1
                // to 3 follow the SELECT order, and `_id` at index 0 is never read.
                val cursor: Cursor =
                    (input as SQLiteDatabase).rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>()
                    )

                // The `finally` closes the cursor even when building a record, mapping a priority
                // or decoding Base64 throws.
                try {
                    val contexts = ArrayList<Any?>()

                    while (cursor.moveToNext()) {
                        val builder = ContextRecord.builder()
                        builder.setBackendName(cursor.getString(1))
                        // Priority is stored as an integer and mapped back to a priority value
                        // through `Priorities.fromValue`.
                        builder.priority = Priorities.fromValue(cursor.getInt(2))
                        val extras = cursor.getString(3)
                        // Extras are kept as Base64 text in the column. A SQL NULL stays null
                        // instead of being decoded.
                        builder.extras = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
                        contexts.add(builder.build())
                    }

                    // If no event references any context, the loop never runs and an empty list is
                    // returned.
                    return contexts
                } finally {
                    cursor.close()
                }
            }

            else -> {
                // Any input that is not a Report fails this cast with ClassCastException.
                val report = input as Report
                return ReportJson.encoder.toJsonString(report)
                    .toByteArray(Charset.forName("UTF-8"))
            }
        }
    }

    override fun onError(exception: Exception) {
    }

    /**
     * Settings failures are only logged under the FirebaseCrashlytics tag and are not rethrown.
     */
    override fun logSettingsError(exception: Exception) {
        Log.e("FirebaseCrashlytics", "Error fetching settings.", exception)
    }

    /**
     * Returns true whenever the task succeeded, even when the file could not be deleted, because a
     * failed delete only logs a warning. On failure it logs the task's exception, returns false
     * and leaves the report file in place.
     */
    override fun onReportEnqueued(task: Result): Any {
        val report: SentReport
        if (task.isSuccessful()) {
            report = task.getResult() as SentReport
            val logger = Logger.instance
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.sessionId)
            val file: File = report.file
            // `delete` returns false rather than throwing, for example when the file is already
            // gone.
            if (file.delete()) {
                logger.debug("Deleted report file: " + file.path)
            } else {
                logger.warning("Crashlytics could not delete report file: " + file.path, null)
            }

            return true
        } else {
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException())
            return false
        }
    }

    /**
     * The context argument is ignored. Kinds 3, 4 and 5 each read a different registrar member and
     * cast it to ScheduledExecutorService, and every other kind returns
     * `DefaultExecutor.INSTANCE`.
     */
    override fun getExecutor(context: ExecutorContext): Any {
        return when (this.kind) {
            3 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
            4 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
            5 -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
            else -> {
                // Touches the registrar before handing out the shared executor.
                ExecutorsRegistrar.a
                DefaultExecutor.INSTANCE
            }
        }
    }

    /**
     * With kind 2 the deferred value is never read.
     */
    override fun resolve(deferred: Deferred) {
        when (this.kind) {
            2 -> return
            else -> {
                // Any other kind rejects the resolved value.
                deferred.get()!!
                throw ClassCastException()
            }
        }
    }

    /**
     * Each message is a positional argument list. The casts that unpack it sit outside the `try`,
     * so a malformed message throws to the caller instead of producing an error reply.
     */
    override fun handleCameraCall(message: Any?, reply: Reply) {
        // Failures are replied as [code, message, details].
        when (this.kind) {
            21 -> {
                val camera = (message as List<Any?>)[0] as Camera
                // A success is wrapped in a one-element list, which the receiver can tell apart
                // from the three-element failure list.
                val wrapped: List<Any?> = try {
                    listOf(camera.info())
                } catch (exception: Throwable) {
                    // A PlatformError supplies its own code, message and details. Any other
                    // throwable uses its simple class name, `toString` and a
                    // cause-plus-stack-trace string. For example, IllegalStateException("closed")
                    // becomes ["IllegalStateException", "java.lang.IllegalStateException: closed",
                    // "Cause: null, Stacktrace: …"].
                    if (exception is PlatformError) {
                        listOf(exception.code, exception.errorMessage, exception.details)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.send(wrapped)
            }

            22 -> {
                // The state is paired with StateType.CAMERA_STATE so that the same StateValue type
                // can also carry zoom state, as kind 23 does.
                val cameraInfo = (message as List<Any?>)[0] as CameraInfo
                val wrapped: List<Any?> = try {
                    listOf(
                        StateValue(
                            cameraInfo.cameraState(),
                            StateType.CAMERA_STATE
                        )
                    )
                } catch (exception: Throwable) {
                    if (exception is PlatformError) {
                        listOf(exception.code, exception.errorMessage, exception.details)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.send(wrapped)
            }

            23 -> {
                val cameraInfo = (message as List<Any?>)[0] as CameraInfo
                val wrapped: List<Any?> = try {
                    listOf(
                        StateValue(
                            cameraInfo.zoomState(),
                            StateType.ZOOM_STATE
                        )
                    )
                } catch (exception: Throwable) {
                    if (exception is PlatformError) {
                        listOf(exception.code, exception.errorMessage, exception.details)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.send(wrapped)
            }

            24 -> {
                val arguments = message as List<Any?>
                val options = arguments[0] as CaptureRequestOptions
                // The second argument must be a CaptureRequest.Key. It is mapped through
                // OptionKeys.fromKey before the lookup in `options.config`.
                val key = arguments[1] as CaptureRequest.Key<*>
                val wrapped: List<Any?> = try {
                    listOf(
                        options.config.retrieve(
                            OptionKeys.fromKey(key),
                            null
                        )
                    )
                } catch (exception: Throwable) {
                    if (exception is PlatformError) {
                        listOf(exception.code, exception.errorMessage, exception.details)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.send(wrapped)
            }

            25 -> {
                val imageProxy = (message as List<Any?>)[0] as ImageProxy
                val wrapped: List<Any?> = try {
                    // The planes array is turned into a List before it is sent back.
                    listOf(imageProxy.planes().asList())
                } catch (exception: Throwable) {
                    if (exception is PlatformError) {
                        listOf(exception.code, exception.errorMessage, exception.details)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.send(wrapped)
            }

            26 -> {
                val imageProxy = (message as List<Any?>)[0] as ImageProxy
                val wrapped: List<Any?> = try {
                    // Closing happens inside the `try`, so a failing close is replied as an error.
                    // A success replies [null], which keeps the one-element shape for a call with
                    // no result.
                    imageProxy.close()
                    listOf(null)
                } catch (exception: Throwable) {
                    if (exception is PlatformError) {
                        listOf(exception.code, exception.errorMessage, exception.details)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.send(wrapped)
            }

            27 -> {
                val arguments = message as List<Any?>
                // Width and height must arrive as Long. An Int here fails the cast before the
                // `try` and is not replied.
                val width = arguments[0] as Long
                val height = arguments[1] as Long
                val planes = arguments[2] as List<*>
                val wrapped: List<Any?> = try {
                    listOf(PlaneConverter.convert(width, height, planes))
                } catch (exception: Throwable) {
                    if (exception is PlatformError) {
                        listOf(exception.code, exception.errorMessage, exception.details)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.send(wrapped)
            }

            else -> {
                // Every kind outside 21 to 27 lands here and reads the metering point's size,
                // converted to Double for the reply.
                val point = (message as List<Any?>)[0] as MeteringPoint
                val wrapped: List<Any?> = try {
                    listOf(point.size.toDouble())
                } catch (exception: Throwable) {
                    if (exception is PlatformError) {
                        listOf(exception.code, exception.errorMessage, exception.details)
                    } else {
                        listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
                        )
                    }
                }
                reply.send(wrapped)
            }
        }
    }

    override fun provideSurface(request: SurfaceRequest) {
        // The texture is sized to the requested resolution and detached from the GL context before
        // the Surface wraps it.
        val texture: SurfaceTexture = SurfaceTexture(0)
        texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        texture.detachFromGLContext()
        val surface: Surface = Surface(texture)
        // The surface is handed over on the main-thread executor. ResourceCallback receives both
        // the surface and the texture, so the result callback can reach them.
        request.provide(surface, CameraExecutors.mainThread(), ResourceCallback(0, surface, texture))
    }
}
