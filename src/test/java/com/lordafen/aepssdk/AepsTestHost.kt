package com.lordafen.aepssdk

import android.os.Looper
import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.stubs.AepsServerStub
import com.lordafen.aepssdk.util.config.AepsConfiguration
import com.lordafen.aepssdk.util.config.AppFlow
import com.lordafen.aepssdk.util.config.SslPinningConfiguration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * The host app's part: one AEPS server stand-in for the whole run, since aepsApiService is built
 * once, and the configuration that points the SDK at it.
 */
object AepsTestHost {
    val server = AepsServerStub().apply {
        start()
        trustCertificate()
    }

    fun configure() {
        AepsApplication.getInstance().setAepsConfiguration(
            AepsConfiguration.Builder()
                .appFlow(AppFlow())
                .twofacharge("0")
                .sslPinning(SslPinningConfiguration("localhost:${server.port}"))
                .build()
        )
    }

    /** Runs the main looper until condition holds, while network replies arrive. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
