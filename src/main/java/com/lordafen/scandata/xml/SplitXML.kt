package com.lordafen.scandata.xml

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Reads the PID_DATA block that an RD service returns from a capture.
 */
class SplitXML {

    class CaptureResponse(
        val sessionKey: String?,
        val hmac: String?,
        val piddata: String?,
        val errInfo: String,
        var raw: String?,
    )

    /**
     * Null for null, blank or unreadable text. A part that the block lacks is null; errInfo is
     * empty when Resp carries none.
     */
    fun splitCaptureResponse(xml: String?): CaptureResponse? {
        if (xml.isNullOrBlank()) return null
        return try {
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(InputSource(StringReader(xml.trim())))
            fun text(tag: String) = document.getElementsByTagName(tag).item(0)?.textContent
            val resp = document.getElementsByTagName("Resp").item(0) as Element?
            CaptureResponse(text("Skey"), text("Hmac"), text("Data"), resp?.getAttribute("errInfo").orEmpty(), xml)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        /**
         * The same XML on one line: the blanks between tags and every line break are dropped.
         */
        fun formatRawXml(xml: String?): String {
            return xml.orEmpty().trim().replace(Regex(">\\s+<"), "><").replace(Regex("[\\r\\n]"), "")
        }
    }
}
