/*
 * Receives an integer location error code; usable as a lambda.
 */
package geo

fun interface LocationErrorCallback {
    fun onError(code: Int)
}
