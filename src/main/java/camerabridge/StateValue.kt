/*
 * Pairs a state value of any type with its StateType tag.
 */
package camerabridge

data class StateValue(val value: Any?, val type: StateType)
