package measurement

import android.content.SharedPreferences

/** One value of the runtime's SharedPreferences; an unset time reads as 0. */
class PrefEntry(private val preferences: SharedPreferences, private val key: String) {
    fun store(value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun read(): Long = preferences.getLong(key, 0L)

    fun write(value: Long) {
        preferences.edit().putLong(key, value).apply()
    }
}
