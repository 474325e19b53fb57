/*
 * Opens ScanFingerprintDataActivity the way a host does, with one fingerprint and one face RD
 * device, and plays the RD app's part by answering the started capture intent through
 * receiveResult. Checked: the face device appears only when face auth is available; close finishes
 * with CANCELLED; an uninstalled RD package sends the user to its store page; an installed one
 * gets the aeps template with its wadh replaced; error or unreadable replies keep the screen open
 * with a message; successful ones finish with the capture and its type.
 */
package com.lordafen.scandata

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.data.AepsDeviceList
import com.lordafen.aepssdk.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ScanFingerprintDataActivityTest {
    /**
     * wadh "old" makes the swap to the passed value visible; since aeps is requested, the
     * assertion below expects the aeps template rather than the ekyc one.
     */
    private val finger = AepsDeviceList("Finger One", "com.example.fingerrd",
        requestaeps = "<PidOptions><Opts wadh=\"old\" pidVer=\"2.0\"/></PidOptions>", requestekyc = "<PidOptions ekyc/>")
    private val face = AepsDeviceList("Face RD", "in.gov.uidai.facerd", requestaeps = "<PidOptions face/>")
    /**
     * Indented across lines; the success test expects it back on one line.
     */
    private val pidData = "<PidData>\n  <Resp errCode=\"0\" errInfo=\"Success\"/>\n  <Skey ci=\"1\">key</Skey>\n  <Hmac>mac</Hmac>\n  <Data>data</Data>\n</PidData>"

    /** Opens the screen as a host does, with aeps requested, and lays out its list. */
    private fun open(isFaceAuthAvailable: Boolean): ScanFingerprintDataActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The last argument is the wadh put into the template, as the store-page test shows.
        ScanFingerprintDataActivity.startWithResult(host, arrayListOf(finger, face), false, true, false, isFaceAuthAvailable, "NEW")
        val activity = Robolectric.buildActivity(ScanFingerprintDataActivity::class.java,
            shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        // Laying out the list binds its rows so taps can find their view holders.
        activity.list().apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        return activity
    }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.rvDeviceList)

    private fun Activity.tap(position: Int) {
        list().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.answer(extra: String, reply: String?, resultCode: Int = Activity.RESULT_OK) {
        val launched = shadowOf(this).nextStartedActivityForResult.intent
        // Delivers resultCode and the reply as the started RD app would; fingerprint replies use
        // PID_DATA, face replies use response.
        shadowOf(this).receiveResult(launched, resultCode, Intent().putExtra(extra, reply))
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.shows(text: String): Boolean {
        // Searches the window's views depth-first for a TextView with exactly this text.
        fun find(view: View): Boolean = (view is TextView && view.text.toString() == text) ||
            (view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        return find(window.decorView)
    }

    private fun Activity.result(name: String) = shadowOf(this).resultIntent.getStringExtra(name)

    private fun install(packageName: String) {
        // Registers the package with Robolectric's package manager so lookups for it succeed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })
    }

    @Test
    fun listsFaceDeviceOnlyWhenFaceAuthIsAvailable_andCloseCancels() {
        val withoutFace = open(isFaceAuthAvailable = false)
        // With face auth off only the fingerprint device remains.
        assertEquals(1, withoutFace.list().adapter!!.itemCount)
        assertTrue(withoutFace.shows("Finger One"))
        assertFalse(withoutFace.shows("Face RD"))

        val withFace = open(isFaceAuthAvailable = true)
        assertTrue(withFace.shows("Face RD"))
        withFace.findViewById<View>(R.id.close).performClick()
        assertTrue(withFace.isFinishing)
        assertEquals("CANCELLED", withFace.result(Constants.INTENTS.CAPTURE_DATA_STATUS))
    }

    @Test
    fun missingRdServiceOpensItsStorePage_installedOneGetsTheTemplateWithNewWadh() {
        val activity = open(isFaceAuthAvailable = false)
        activity.tap(0)
        // Not installed yet, so the tap opens the store page for its package.
        assertEquals("market://details?id=com.example.fingerrd", shadowOf(activity).nextStartedActivity.data.toString())

        install("com.example.fingerrd")
        activity.tap(0)
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT, capture.action)
        // Only wadh changes, from old to NEW; pidVer and the rest stay.
        assertEquals("<PidOptions><Opts wadh=\"NEW\" pidVer=\"2.0\"/></PidOptions>", capture.getStringExtra("PID_OPTIONS"))
    }

    @Test
    fun fingerprintReplies() {
        install("com.example.fingerrd")
        val failed = open(isFaceAuthAvailable = false)
        failed.tap(0)
        failed.answer("PID_DATA", "<PidData><Resp errCode=\"720\" errInfo=\"Device not ready\"/></PidData>")
        // errCode 720 shows its errInfo and keeps the screen open for another try.
        assertTrue(failed.shows("Device not ready"))
        assertFalse(failed.isFinishing)

        val unreadable = open(isFaceAuthAvailable = false)
        unreadable.tap(0)
        // The unclosed Skey cannot be parsed, so the generic retry message shows.
        unreadable.answer("PID_DATA", "<PidData><Skey>")
        assertTrue(unreadable.shows("Retry! Capture Failed"))
        assertFalse(unreadable.isFinishing)

        val captured = open(isFaceAuthAvailable = false)
        captured.tap(0)
        captured.answer("PID_DATA", pidData)
        assertTrue(captured.isFinishing)
        assertEquals("SUCCESS", captured.result(Constants.INTENTS.CAPTURE_DATA_STATUS))
        // The blanks and line breaks between tags are dropped; attributes and text are unchanged.
        assertEquals("<PidData><Resp errCode=\"0\" errInfo=\"Success\"/><Skey ci=\"1\">key</Skey><Hmac>mac</Hmac><Data>data</Data></PidData>",
            captured.result(Constants.INTENTS.CAPTURE_DATA))
        assertEquals("FINGER", captured.result(Constants.INTENTS.CAPTURE_TYPE))
    }

    @Test
    fun faceReplies() {
        val activity = open(isFaceAuthAvailable = true)
        activity.tap(1)
        // A nonzero errCode with no errInfo shows the generic retry message.
        activity.answer("response", "<PidData><Resp errCode=\"730\"/></PidData>")
        assertTrue(activity.shows("Retry! Capture Failed"))
        assertFalse(activity.isFinishing)

        activity.tap(1)
        // peek leaves the intent queued for answer, which takes it with
        // nextStartedActivityForResult.
        val capture = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Constants.CUSTOM_ACTION_CAPTURE_FACE, capture.action)
        assertEquals("<PidOptions face/>", capture.getStringExtra("request"))
        activity.answer("response", "<PidData><Resp errCode=\"0\"/></PidData>")
        assertTrue(activity.isFinishing)
        assertEquals("SUCCESS", activity.result(Constants.INTENTS.CAPTURE_DATA_STATUS))
        // Face data comes back exactly as the RD app sent it.
        assertEquals("<PidData><Resp errCode=\"0\"/></PidData>", activity.result(Constants.INTENTS.CAPTURE_DATA))
        assertEquals("FACE", activity.result(Constants.INTENTS.CAPTURE_TYPE))
    }
}
