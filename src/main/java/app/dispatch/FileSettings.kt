/*
 * Settings for a file output, holding the target File itself.
 */
package app.dispatch

import java.io.File

class FileSettings(@JvmField val file: File)
