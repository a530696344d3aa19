package measurement

import android.os.Handler
import android.os.Looper

/** Runs the runtime's work on its looper's thread. */
class RuntimeScheduler(looper: Looper) : Handler(looper) {
    fun checkOnThread() {
        check(Looper.myLooper() == looper) { "Call expected from the scheduler's thread" }
    }
}
