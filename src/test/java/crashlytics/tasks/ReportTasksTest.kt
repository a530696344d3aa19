/*
 * Robolectric tests of TaskDispatcher's report tasks, where the constructor's kind selects what
 * apply, getExecutor and resolve do. Kinds 1, 9 and 10 map a report to JSON bytes, return their
 * input unchanged, and read transport contexts from the database. The instance callbacks delete or
 * keep a report file after enqueueing and log settings errors, and they are checked through the
 * log entries that ShadowLog captures under the tag used below. The result helper fakes an async
 * result whose success depends only on whether an exception is set.
 */
package crashlytics.tasks

import android.content.ContentValues
import android.util.Base64
import android.util.Log
import async.Result
import components.ExecutorContext
import executors.DefaultExecutor
import model.Report
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import priorities.Priorities
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import reports.SentReport
import java.io.File
import java.util.concurrent.ScheduledExecutorService

@RunWith(RobolectricTestRunner::class)
class ReportTasksTest {
    private fun result(value: Any?, exception: Exception?) = object : Result {
        override fun isSuccessful() = exception == null

        override fun getResult() = value

        override fun getException() = exception
    }

    @Test
    fun reportsMapToUtf8JsonAndKindNineReturnsItsInput() {
        val bytes = TaskDispatcher(1).apply(Report("s-1", null, 42)) as ByteArray
        // The null middle field of the report is omitted from the JSON, not written as null.
        assertEquals("""{"sessionId":"s-1","timestamp":42}""", String(bytes, Charsets.UTF_8))
        val input = Any()
        assertSame(input, TaskDispatcher(9).apply(input))
    }

    @Test
    fun contextsWithEventsAreReadOnceWithPriorityAndExtras() {
        val db = TransportDatabase(RuntimeEnvironment.getApplication()).writableDatabase
        fun insert(table: String, vararg values: Pair<String, Any?>) = db.insert(table, null, ContentValues().apply {
            // Every value is stored as text through toString, and a null value becomes SQL NULL.
            values.forEach { (key, value) -> if (value == null) putNull(key) else put(key, value.toString()) }
        })
        // Base64 flag 0 is the default encoding, and the task decodes this field back into the raw
        // bytes.
        val loud = insert("transport_contexts", "backend_name" to "loud", "priority" to 2, "extras" to Base64.encodeToString(byteArrayOf(1, 2), 0))
        val quiet = insert("transport_contexts", "backend_name" to "quiet", "priority" to 1, "extras" to null)
        insert("transport_contexts", "backend_name" to "idle", "priority" to 0, "extras" to null)
        for (id in listOf(loud, loud, quiet)) insert("events", "context_id" to id)

        @Suppress("UNCHECKED_CAST")
        val records = (TaskDispatcher(10).apply(db) as List<ContextRecord>).sortedBy { it.backendName }
        // Only contexts that have events come back, and each comes back once; "loud" has two
        // events and "idle" has none.
        assertEquals(listOf("loud", "quiet"), records.map { it.backendName })
        // Stored priority 2 maps to HIGHEST and priority 1 maps to VERY_LOW.
        assertEquals(listOf(Priorities.HIGHEST, Priorities.VERY_LOW), records.map { it.priority })
        assertArrayEquals(byteArrayOf(1, 2), records[0].extras)
        assertNull(records[1].extras)

        val unknown = insert("transport_contexts", "backend_name" to "odd", "priority" to 7, "extras" to null)
        insert("events", "context_id" to unknown)
        // A context whose priority (7) maps to no known value makes the whole read fail with an
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { TaskDispatcher(10).apply(db) }
    }

    @Test
    fun enqueuedReportFileIsDeletedOnlyOnSuccess() {
        val sent = File.createTempFile("report", ".json")
        val kept = File.createTempFile("report", ".json")
        assertEquals(true, TaskDispatcher(0).onReportEnqueued(result(SentReport("s-1", sent), null)))
        assertFalse(sent.exists())
        assertEquals(false, TaskDispatcher(0).onReportEnqueued(result(SentReport("s-2", kept), Exception("offline"))))
        assertTrue(kept.exists())
        kept.delete()
        // Success logs the session id and then the deleted path at debug level; failure logs one
        // warning and keeps the file.
        assertEquals(
            listOf("${Log.DEBUG} Crashlytics report successfully enqueued to DataTransport: s-1",
                "${Log.DEBUG} Deleted report file: ${sent.path}",
                "${Log.WARN} Crashlytics report could not be enqueued to DataTransport"),
            ShadowLog.getLogsForTag("FirebaseCrashlytics").map { "${it.type} ${it.msg}" }
        )
    }

    @Test
    fun settingsErrorsAreLoggedAndOtherErrorsIgnored() {
        val error = Exception("timeout")
        // onError must log nothing; only logSettingsError writes the single error entry below,
        // with the exception attached.
        TaskDispatcher(0).onError(error)
        TaskDispatcher(0).logSettingsError(error)
        val logs = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        assertEquals(listOf("${Log.ERROR} Error fetching settings."), logs.map { "${it.type} ${it.msg}" })
        assertSame(error, logs[0].throwable)
    }

    @Test
    fun executorsComeFromTheRegistrarOrTheDefault() {
        val context = object : ExecutorContext {}
        val executors = listOf(3, 4, 5).map { TaskDispatcher(it).getExecutor(context) }
        assertTrue(executors.all { it is ScheduledExecutorService })
        assertEquals(3, executors.toSet().size)
        // Kinds 3, 4 and 5 give three distinct scheduled executors, and asking again returns the
        // same instances.
        assertEquals(executors, listOf(3, 4, 5).map { TaskDispatcher(it).getExecutor(context) })
        assertSame(DefaultExecutor.INSTANCE, TaskDispatcher(6).getExecutor(context))
    }

    @Test
    fun onlyKindTwoResolves() {
        TaskDispatcher(2).resolve { null }
        // Any kind other than 2 expects a non-null result of a specific type: null raises a
        // NullPointerException and a String raises a ClassCastException.
        assertThrows(NullPointerException::class.java) { TaskDispatcher(3).resolve { null } }
        assertThrows(ClassCastException::class.java) { TaskDispatcher(3).resolve { "value" } }
    }
}
