package actionbar

import menu.MenuHostCallback

/** Presents the overflow menu of an action bar and reports to its callback. */
class OverflowPresenter {
    @JvmField
    var callback: MenuHostCallback? = null
}
