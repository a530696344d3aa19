/*
 * Defines a version-1 SQLite schema of two tables, where each event row names its context through
 * context_id.
 */
package crashlytics.tasks

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The transport contexts and the events queued for them. */
class TransportDatabase(context: Context) : SQLiteOpenHelper(context, "transport.db", null, 1) {
    /**
     * SQLiteOpenHelper calls this when the database file is first created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, " +
                "priority INTEGER NOT NULL, extras TEXT)"
        )
        db.execSQL("CREATE TABLE events (context_id INTEGER NOT NULL REFERENCES transport_contexts(_id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
