package app.dispatch

/** Options of an output written to a file. */
class FileOptions(@JvmField val settings: FileSettings)
