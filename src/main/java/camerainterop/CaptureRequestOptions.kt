package camerainterop

/** Capture request options, keyed by requestkeys.OptionKeys. */
class CaptureRequestOptions(options: Map<String, Any?>) {
    @JvmField
    val config = OptionsConfig(options)
}
