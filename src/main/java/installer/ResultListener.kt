/*
 * Receives an integer result code and an optional untyped throwable.
 */
package installer

interface ResultListener {
    fun onResult(resultCode: Int, throwable: Any?)
}
