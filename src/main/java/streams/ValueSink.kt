/*
 * Accepts emitted values in a suspending context; GuardedSink wraps one.
 */
package streams

interface ValueSink {
    suspend fun emit(value: Any?)
}
