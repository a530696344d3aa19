/*
 * Handles a SurfaceRequest, which it may answer through provide().
 */
package cameracore

interface SurfaceProvider {
    fun provideSurface(request: SurfaceRequest)
}
