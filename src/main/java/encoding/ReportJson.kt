package encoding

import app.dispatch.DispatchWrapper
import encoders.JsonEncoderConfig
import encoders.JsonObjectWriter
import model.Report

object ReportJson {
    /** Encodes a Report by its field names, leaving null fields out. */
    @JvmField
    val encoder = DispatchWrapper(1, JsonEncoderConfig(mapOf(Report::class.java to ::encodeReport), ignoreNulls = true))

    private fun encodeReport(value: Any, writer: JsonObjectWriter) {
        value as Report
        writer.add("sessionId", value.sessionId).add("message", value.message).add("timestamp", value.timestamp)
    }
}
