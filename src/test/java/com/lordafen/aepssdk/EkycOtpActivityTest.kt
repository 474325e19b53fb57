/*
 * Drives EkycOtpActivity against the shared local HTTPS server from AepsTestHost. Each test starts
 * from a screen that sends an OTP on opening, learns the issued code from server.sentOtps, and
 * runs the main looper until a toast or a started activity appears. Covered: the switch from send
 * to verify mode, a blank OTP refused with no network call, a wrong OTP kept on screen, the right
 * one opening SplashActivity, resend, observers dropped on destroy, and a server outage leaving
 * send mode in place.
 */
package com.lordafen.aepssdk

import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.lordafen.aepssdk.network.createNetworkClient
import com.lordafen.aepssdk.ui.ekycotp.EkycOtpActivity
import com.lordafen.aepssdk.ui.splash.SplashActivity
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EkycOtpActivityTest {
    /**
     * One server serves the whole run, so per-test state is reset in open.
     */
    private val server = AepsTestHost.server
    private lateinit var controller: ActivityController<EkycOtpActivity>
    private lateinit var activity: EkycOtpActivity

    @Before
    fun open() {
        AepsTestHost.configure()
        server.sentOtps.clear()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        EkycOtpActivity.start(host)
        // start only records the intent here; building from it hands the activity the same extras.
        controller = Robolectric.buildActivity(EkycOtpActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        activity = controller.get()
    }

    private fun proceed(otp: String) {
        ShadowToast.reset()
        activity.findViewById<TextInputLayout>(R.id.otpTextField).editText!!.setText(otp)
        activity.findViewById<Button>(R.id.proceedButton).performClick()
        // Either ends the wait: a rejection toasts, while a verified OTP opens SplashActivity.
        AepsTestHost.waitUntil { ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null }
    }

    private fun waitForReply() = AepsTestHost.waitUntil { ShadowToast.getTextOfLatestToast() != null }

    /** The loading dialog was up during the call and is closed now. */
    private fun assertDialogCameAndWent() {
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(activity.supportFragmentManager.findFragmentByTag("loadingDialog"))
    }

    @Test
    fun sentOtpTurnsToVerifyMode_andOnlyTheIssuedOtpOpensSplash() {
        waitForReply()
        // The server queues each code it issues, which is how the test learns the right one.
        val otp = server.sentOtps.poll(5, TimeUnit.SECONDS)!!
        assertEquals("OTP sent", ShadowToast.getTextOfLatestToast())
        assertDialogCameAndWent()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.otpTextField).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.resendButton).visibility)
        assertEquals(activity.getString(R.string.aeps_verify_otp), activity.findViewById<Button>(R.id.proceedButton).text)

        val dialogs = ShadowDialog.getShownDialogs().size
        proceed("")
        assertEquals(activity.getString(R.string.aeps_error_otp), ShadowToast.getTextOfLatestToast())
        // An unchanged dialog count shows the blank OTP was refused before any call.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // Any six-digit code but the issued one: for an issued 000000 this sends 000001.
        proceed(if (otp == "000000") "000001" else "000000")
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())

        proceed(otp)
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun resendAsksForANewOtp() {
        waitForReply()
        ShadowToast.reset()
        activity.findViewById<Button>(R.id.resendButton).performClick()
        waitForReply()
        // One send on opening plus one from resend.
        assertEquals(2, server.sentOtps.size)
    }

    @Test
    fun closedScreenNoLongerObservesItsViewModel() {
        waitForReply()
        val viewModel = activity.ekycOtpViewModel
        // LiveData drops observers bound to a lifecycle once it is destroyed; the view model
        // itself lives on here.
        controller.pause().stop().destroy()
        listOf(viewModel.sendOtpResponseLiveData(), viewModel.verifyOtpResponseLiveData(),
            viewModel.tranNetworkLoadingStateLiveData()).forEach { assertFalse(it.hasObservers()) }
    }

    @Test
    fun serverDownClosesTheDialogAndStaysInSendMode() {
        waitForReply()
        server.shutdown()
        try {
            ShadowToast.reset()
            activity.findViewById<Button>(R.id.resendButton).performClick()
            waitForReply()
            // The reply is a failure, so the toast carries the connection error's message.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"))
            assertDialogCameAndWent()
            assertEquals(View.GONE, activity.findViewById<View>(R.id.otpTextField).visibility)
            assertEquals(activity.getString(R.string.aeps_send_otp), activity.findViewById<Button>(R.id.proceedButton).text)
        } finally {
            // Restarting on the same port keeps the shared server usable for the tests that
            // follow.
            server.start()
        }
        // A server that never answers is given up on after five minutes, not hours.
        with(createNetworkClient("https://localhost/").callFactory() as OkHttpClient) {
            assertEquals(listOf(300000, 300000, 300000), listOf(connectTimeoutMillis, writeTimeoutMillis, readTimeoutMillis))
        }
    }
}
