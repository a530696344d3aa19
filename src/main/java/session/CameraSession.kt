package session

import surfaces.HeldSurface

/** A capture session, the surfaces it holds, and who hears of its end. */
class CameraSession(@JvmField val stateListener: StateListener, @JvmField val repository: SessionRepository) {
    @JvmField
    val lock = Any()

    @JvmField
    var heldSurfaces: List<HeldSurface>? = null
}
