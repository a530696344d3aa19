package menu

/** A menu opened from an item of its parent; its root is its parent's root. */
class SubMenuModel(@JvmField val parentMenu: MenuModel) : MenuModel() {
    override fun rootMenu(): MenuModel = parentMenu.rootMenu()
}
