/*
 * Receives an enqueued report's task Result; its return type is Any.
 */
package async

interface Callback {
    fun onReportEnqueued(task: Result): Any
}
