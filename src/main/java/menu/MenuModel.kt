/*
 * A menu that can be closed; its own root unless overridden.
 */
package menu

open class MenuModel {
    var isClosed = false
        private set

    open fun rootMenu(): MenuModel = this

    fun close(allMenusAreClosing: Boolean) {
        isClosed = true
    }
}
