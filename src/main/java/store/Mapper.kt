/*
 * Maps any input to any output; both may be null.
 */
package store

interface Mapper {
    fun apply(input: Any?): Any?
}
