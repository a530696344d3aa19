package surfaces

import android.view.Surface

/** A Surface in use by a capture session. */
class HeldSurface(private val surface: Surface) {
    fun releaseUse() {
        surface.release()
    }
}
