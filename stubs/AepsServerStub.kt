package com.lordafen.aepssdk.stubs

/*
 * STAND-IN, not the real AEPS API server: a small HTTPS server on localhost, for tests and tries.
 * It serves the two paths of AepsApiService under /ws/mobile/v5/. A send makes a random 6-digit
 * OTP and a keyed hash of it, and puts the OTP in sentOtps (its stand-in for the SMS); a verify
 * answers "SUCCESS" only for the OTP that matches the hash it is sent with.
 */

import com.google.gson.Gson
import java.io.File
import java.net.ServerSocket
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.LinkedBlockingQueue
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class AepsServerStub {
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
    private val random = SecureRandom()
    private val key = SecretKeySpec(ByteArray(32).also { random.nextBytes(it) }, "HmacSHA256")
    private var server: MockWebServer? = null

    /** Every OTP sent, oldest first. */
    val sentOtps = LinkedBlockingQueue<String>()

    var port = 0
        private set

    /**
     * Starts on port, or on a free one for 0; a restart without a port keeps the last one. The port
     * is always given to MockWebServer, which then binds it for reuse, so a restart can take it back.
     */
    fun start(port: Int = this.port) {
        val mockWebServer = MockWebServer()
        mockWebServer.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        mockWebServer.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        mockWebServer.start(if (port == 0) ServerSocket(0).use { it.localPort } else port)
        server = mockWebServer
        this.port = mockWebServer.port
    }

    fun shutdown() {
        server?.shutdown()
    }

    /** Points the JVM's trust-store setting at a PKCS12 file holding this server's certificate. */
    fun trustCertificate() {
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(null, null)
        keyStore.setCertificateEntry("aeps-server-stub", certificate.certificate)
        val file = File.createTempFile("aeps-server-stub", ".p12")
        file.deleteOnExit()
        file.outputStream().use { keyStore.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val reply = when (request.path) {
            "/ws/mobile/v5/ekyc/sendotp" -> {
                val otp = "%06d".format(random.nextInt(1_000_000))
                sentOtps.add(otp)
                mapOf("statuscode" to "SUCCESS", "status" to "OTP sent", "hash" to hash(otp))
            }
            "/ws/mobile/v5/ekyc/verifyotp" -> {
                val body = Gson().fromJson(request.body.readUtf8(), Map::class.java)
                if (body["hash"] == hash(body["otp"].toString())) mapOf("statuscode" to "SUCCESS", "status" to "OTP verified")
                else mapOf("statuscode" to "FAILED", "status" to "Wrong OTP")
            }
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(Gson().toJson(reply))
    }

    private fun hash(otp: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(key)
        return mac.doFinal(otp.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
