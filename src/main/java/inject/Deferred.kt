/*
 * Yields a possibly null value on get(); usable as a lambda.
 */
package inject

fun interface Deferred {
    fun get(): Any?
}
