/*
 * Checks AepsConfiguration.Builder and the storage round trip, with Robolectric creating
 * AepsApplication so its instance and SharedPref exist. build() rejects a missing appFlow before a
 * missing twofacharge, each with its own message, and a built configuration read back through
 * fetchAepsConfiguration keeps its strings and its nested pinning domain.
 */
package com.lordafen.aepssdk

import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.util.config.AepsConfiguration
import com.lordafen.aepssdk.util.config.AppFlow
import com.lordafen.aepssdk.util.config.SslPinningConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AepsConfigurationTest {
    @Test
    fun buildRefusesMissingAppFlowThenMissingTwofacharge() {
        // With nothing set the appFlow check fires first, so the twofacharge message only shows
        // once appFlow is given.
        assertEquals("Please call appFlow() function",
            assertThrows(Exception::class.java) { AepsConfiguration.Builder().build() }.message)
        assertEquals("Please call twofacharge() function",
            assertThrows(Exception::class.java) { AepsConfiguration.Builder().appFlow(AppFlow()).build() }.message)
    }

    @Test
    fun handedInConfigurationComesBack() {
        AepsApplication.getInstance().setAepsConfiguration(AepsConfiguration.Builder().appFlow(AppFlow())
            .twofacharge("5").lat("28.6").sslPinning(SslPinningConfiguration("aeps.example.com")).build())
        val configuration = AepsApplication.getInstance().fetchAepsConfiguration()
        assertEquals("5", configuration.twofacharge)
        assertEquals("28.6", configuration.lat)
        // The cast holds only if Gson rebuilt the nested object as SslPinningConfiguration.
        assertEquals("aeps.example.com", (configuration.sslPinningConfiguration as SslPinningConfiguration).domain)
    }
}
