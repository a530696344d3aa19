/*
 * An empty class; tests identify instances by hashCode in log messages.
 */
package audio

class AudioInput
