package crashlytics.tasks

import priorities.Priorities

/** A transport context: the backend that events go to, their priority and extras. */
class ContextRecord(val backendName: String, val priority: Priorities, val extras: ByteArray?) {
    companion object {
        @JvmStatic
        fun builder() = ContextRecordBuilder()
    }
}
