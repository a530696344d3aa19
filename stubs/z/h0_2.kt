// Stand-in for the app's closeable resource type, outside code that is not served here.
package z

interface h0_2 {
    fun close()
}
