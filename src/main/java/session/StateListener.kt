/*
 * Told when a session has closed; usable as a lambda.
 */
package session

fun interface StateListener {
    fun onClosed()
}
