/*
 * Reports whether work succeeded, plus its nullable result and nullable exception.
 */
package async

interface Result {
    fun isSuccessful(): Boolean

    fun getResult(): Any?

    fun getException(): Exception?
}
