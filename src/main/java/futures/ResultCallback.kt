/*
 * Told a future's outcome: a value on success, a Throwable on failure.
 */
package futures

interface ResultCallback {
    fun onSuccess(v: Any?)

    fun onFailure(t: Throwable)
}
