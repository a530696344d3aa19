/*
 * Three consent levels; UNINITIALIZED is what ConsentCodec gives unknown characters.
 */
package measurement

enum class ConsentState {
    UNINITIALIZED,
    DENIED,
    GRANTED
}
