/*
 * Told when a menu item changes, and asked whether it handles a menu.
 */
package menu

interface MenuHostCallback {
    fun onItemChanged(item: MenuModel?, added: Boolean)

    fun canHandle(menu: MenuModel?): Boolean
}
