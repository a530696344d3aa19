/*
 * A report's session id, optional message and timestamp, encoded to JSON by ReportJson.
 */
package model

data class Report(val sessionId: String, val message: String?, val timestamp: Long)
