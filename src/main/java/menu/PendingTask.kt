package menu

import android.os.Bundle
import app.dispatch.DispatchWrapper
import measurement.ClientLogger
import measurement.ServiceProxy

/** Work posted to the service's scheduler; kind 9 logs an event through the service's runtime. */
class PendingTask(
    private val wrapper: DispatchWrapper,
    private val appId: String?,
    private val name: String?,
    private val params: Bundle?,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (kind != 9) throw UnsupportedOperationException("Unknown task kind $kind")
        val runtime = checkNotNull((wrapper.target as ServiceProxy).runtime) { "Runtime not created" }
        ClientLogger(runtime).logInternalEvent(appId, name, params)
    }
}
