/*
 * Answers a method call with either success(result) or error(code, message, details).
 */
package channel

interface MethodReply {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}
