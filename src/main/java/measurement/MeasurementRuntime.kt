/*
 * Builds its parts once at construction: a scheduler on the given looper, prefs in the private
 * measurement.prefs file, config from the overrides and a fresh logger.
 */
package measurement

import android.content.Context
import android.os.Looper

/**
 * The measurement runtime: its scheduler on `looper`, its prefs, config and logger. A restricted
 * runtime records nothing.
 */
class MeasurementRuntime(
    context: Context,
    looper: Looper,
    private val restricted: Boolean = false,
    overrides: Map<String, Long> = emptyMap()
) {
    @JvmField
    val scheduler = RuntimeScheduler(looper)

    /**
     * Tests open this same file name to see what was written.
     */
    @JvmField
    val prefs = RuntimePrefs(context.getSharedPreferences("measurement.prefs", Context.MODE_PRIVATE))

    @JvmField
    val config = RuntimeConfig(overrides)

    @JvmField
    val logger = RuntimeLogger()

    fun isRestricted(): Boolean = restricted

    companion object {
        /**
         * Each check throws IllegalStateException on null and returns normally otherwise.
         */
        @JvmStatic
        fun checkComponent(c: Any?) {
            if (c == null) throw IllegalStateException("Component not created")
        }

        @JvmStatic
        fun checkStorage(prefs: RuntimePrefs?) {
            if (prefs == null) throw IllegalStateException("Storage not created")
        }
    }
}
