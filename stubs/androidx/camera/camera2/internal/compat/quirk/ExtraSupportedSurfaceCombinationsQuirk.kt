// Stand-in for the camera library's surface-combination quirk, served without a plain class path here.
package androidx.camera.camera2.internal.compat.quirk

class ExtraSupportedSurfaceCombinationsQuirk
