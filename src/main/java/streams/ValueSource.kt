/*
 * Collects into a given ValueSink, suspending while doing so.
 */
package streams

interface ValueSource {
    suspend fun collectValue(value: ValueSink)
}
