// Stand-in for the Flutter engine's diagnostic callback, which is not served here.
package io.flutter.plugin.editing

interface a_2 {
    fun j()
}
