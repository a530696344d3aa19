/*
 * onSessionFinished edits closingSessions only while holding lock; both sets keep insertion order.
 */
package session

import java.util.LinkedHashSet

/** The open capture sessions and those being closed. */
class SessionRepository {
    @JvmField
    val lock = Any()

    @JvmField
    val sessions = LinkedHashSet<CameraSession>()

    @JvmField
    val closingSessions = LinkedHashSet<CameraSession>()

    /**
     * Leaves sessions untouched; removing a session not in the closing set does nothing.
     */
    fun onSessionFinished(session: CameraSession) {
        synchronized(lock) {
            closingSessions.remove(session)
        }
    }
}
