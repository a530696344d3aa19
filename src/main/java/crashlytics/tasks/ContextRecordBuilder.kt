/*
 * Builds a ContextRecord step by step; the backend name must be set before build().
 */
package crashlytics.tasks

import priorities.Priorities

class ContextRecordBuilder {
    private var name: String? = null

    var priority = Priorities.DEFAULT

    var extras: ByteArray? = null

    fun setBackendName(name: String?): ContextRecordBuilder {
        this.name = name
        return this
    }

    /**
     * Throws IllegalStateException when no name was set.
     */
    fun build() = ContextRecord(checkNotNull(name) { "Missing backend name" }, priority, extras)
}
