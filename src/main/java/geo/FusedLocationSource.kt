/*
 * Holds a Context and one LocationSession created with each source.
 */
package geo

import android.content.Context

class FusedLocationSource(@JvmField val context: Context) {
    @JvmField
    val session = LocationSession()
}
