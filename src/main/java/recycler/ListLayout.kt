package recycler

import android.view.View
import android.view.ViewGroup

/** Lays out a list inside a ViewGroup. */
class ListLayout(private val group: ViewGroup) {
    val layoutWidth: Int
        get() = group.width

    fun childAt(i: Int): View? = group.getChildAt(i)

    fun leftPadding(): Int = group.paddingLeft

    fun rightPadding(): Int = group.paddingRight
}
