package camerautil

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object CameraExecutors {
    /** An executor that posts each task to the main Looper. */
    @JvmStatic
    fun mainThread(): Executor {
        val handler = Handler(Looper.getMainLooper())
        return Executor { handler.post(it) }
    }
}
