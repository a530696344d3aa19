package recycler

import android.graphics.Rect
import android.view.ViewGroup

/** Layout params of a list item, with the insets its decorations add around it. */
class ItemParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    @JvmField
    val decorInsets = Rect()
}
