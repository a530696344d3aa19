// Stand-in for the camera library's surface-combination quirk, which is not served here.
package androidx.camera.camera2.internal.compat.quirk

class ExtraSupportedSurfaceCombinationsQuirk
