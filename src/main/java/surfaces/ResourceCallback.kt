package surfaces

import android.graphics.SurfaceTexture
import android.view.Surface

/** Given with a provided surface; running it releases the surface and its texture. */
class ResourceCallback(@JvmField val kind: Int, private val surface: Surface, private val texture: SurfaceTexture) :
    Runnable {
    override fun run() {
        surface.release()
        texture.release()
    }
}
