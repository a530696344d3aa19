/*
 * Pairs a session id with the file of its sent report.
 */
package reports

import java.io.File

class SentReport(@JvmField val sessionId: String, @JvmField val file: File)
