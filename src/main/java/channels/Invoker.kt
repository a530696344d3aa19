/*
 * Handles a camera call's message and answers it through a Reply.
 */
package channels

import common.Reply

interface Invoker {
    fun handleCameraCall(message: Any?, reply: Reply)
}
