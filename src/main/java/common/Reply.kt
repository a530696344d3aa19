/*
 * Sends a reply as a list of values; usable as a lambda.
 */
package common

fun interface Reply {
    fun send(list: List<Any?>)
}
