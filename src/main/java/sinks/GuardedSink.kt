package sinks

import streams.ValueSink
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** Passes values on while they are emitted in the collecting context, until it is released. */
class GuardedSink(private val sink: ValueSink, private val context: CoroutineContext) : ValueSink {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Emission after the collector returned" }
        check(coroutineContext == context) { "Emission outside the collecting context" }
        sink.emit(value)
    }

    fun release() {
        released = true
    }
}
