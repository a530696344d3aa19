package measurement

import android.util.Log

/** Writes one Log line of a message and its args at `priority` under `tag`. */
class LogChannel(private val priority: Int, private val tag: String) {
    fun logMessage(msg: String?) = log(msg)

    fun logWithArg(a: Any?, msg: String?) = log(msg, a)

    fun logWithArgs(a: Any?, b: Any?, msg: String?) = log(msg, a, b)

    fun logFormatted(msg: String?, a: Any?, b: Any?, c: Any?) = log(msg, a, b, c)

    private fun log(msg: String?, vararg args: Any?) {
        Log.println(priority, tag, if (args.isEmpty()) "$msg" else "$msg: ${args.joinToString(", ")}")
    }
}
