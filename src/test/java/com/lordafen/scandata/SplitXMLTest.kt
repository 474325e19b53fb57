/*
 * Checks SplitXML on PID_DATA text. A full block yields the Skey, Hmac and Data texts plus errInfo
 * from Resp, and an error-only block gives null parts but keeps errInfo. Null, blank or malformed
 * text gives null, and formatRawXml folds the indented block onto one line.
 */
package com.lordafen.scandata

import com.lordafen.scandata.xml.SplitXML
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SplitXMLTest {
    /**
     * trimIndent keeps the line breaks and two-space indents that formatRawXml must remove.
     */
    private val full = """
        <PidData>
          <Resp errCode="0" errInfo="Success" fCount="1"/>
          <Skey ci="20250101">session-key</Skey>
          <Hmac>hmac-value</Hmac>
          <Data type="X">pid-data</Data>
        </PidData>
    """.trimIndent()

    @Test
    fun readsEveryPartOfAFullBlock() {
        // Attributes such as ci and type are ignored; only element text is read.
        val response = SplitXML().splitCaptureResponse(full)!!
        assertEquals("session-key", response.sessionKey)
        assertEquals("hmac-value", response.hmac)
        assertEquals("pid-data", response.piddata)
        assertEquals("Success", response.errInfo)
    }

    @Test
    fun aMissingPartIsNullAndErrInfoStays() {
        val response = SplitXML().splitCaptureResponse("<PidData><Resp errCode=\"720\" errInfo=\"Device not ready\"/></PidData>")!!
        assertNull(response.sessionKey)
        assertNull(response.hmac)
        assertNull(response.piddata)
        assertEquals("Device not ready", response.errInfo)
    }

    @Test
    fun nullBlankOrMalformedTextGivesNull() {
        assertNull(SplitXML().splitCaptureResponse(null))
        assertNull(SplitXML().splitCaptureResponse("  \n "))
        // The unclosed Skey makes the parser throw, which comes back as null.
        assertNull(SplitXML().splitCaptureResponse("<PidData><Skey>open"))
    }

    @Test
    fun formatRawXmlPutsIndentedXmlOnOneLine() {
        assertEquals(
            "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\"/><Skey ci=\"20250101\">session-key</Skey>" +
                "<Hmac>hmac-value</Hmac><Data type=\"X\">pid-data</Data></PidData>",
            SplitXML.formatRawXml(full)
        )
    }
}
