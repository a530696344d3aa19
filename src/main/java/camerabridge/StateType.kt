/*
 * Names which camera state a StateValue holds: camera or zoom.
 */
package camerabridge

enum class StateType {
    CAMERA_STATE,
    ZOOM_STATE
}
