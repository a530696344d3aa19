/*
 * Returns an executor, typed as Any, for a given ExecutorContext.
 */
package components

interface Provider {
    fun getExecutor(context: ExecutorContext): Any
}
