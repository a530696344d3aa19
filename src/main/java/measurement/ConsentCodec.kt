/*
 * Decodes one character: '0' is DENIED, '1' GRANTED, anything else UNINITIALIZED.
 */
package measurement

object ConsentCodec {
    @JvmStatic
    fun decode(c: Char): ConsentState = when (c) {
        '0' -> ConsentState.DENIED
        '1' -> ConsentState.GRANTED
        else -> ConsentState.UNINITIALIZED
    }
}
