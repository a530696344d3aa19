/*
 * Gives children and their decorated start and end, plus available and total size.
 */
package recycler

import android.view.View

interface BoundsCallback {
    fun getChildAt(index: Int): View?

    fun getDecoratedStart(view: View): Int

    fun getDecoratedEnd(view: View): Int

    fun getAvailableSize(): Int

    fun getSize(): Int
}
