package cameracore

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor

/** A camera's request for a surface; it runs `callback` on `executor` once done with the surface. */
interface SurfaceRequest {
    val resolution: Size

    fun provide(surface: Surface, executor: Executor, callback: Runnable)
}
