/*
 * Told of a failure through onError, given the Exception that occurred.
 */
package errors

interface ErrorListener {
    fun onError(exception: Exception)
}
