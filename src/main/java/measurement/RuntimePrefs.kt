/*
 * Two entries of one preferences file: a pending URI string and its timestamp.
 */
package measurement

import android.content.SharedPreferences

class RuntimePrefs(preferences: SharedPreferences) {
    @JvmField
    val pendingUri = PrefEntry(preferences, "pending_uri")

    @JvmField
    val pendingUriTime = PrefEntry(preferences, "pending_uri_time")
}
