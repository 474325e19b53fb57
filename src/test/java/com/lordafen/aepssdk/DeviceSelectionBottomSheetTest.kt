/*
 * Opens DeviceSelectionBottomSheet on a bare FragmentActivity after storing two devices as the
 * JSON setting reply in SharedPref, then reads its rows. One test checks that the sheet opens
 * expanded, lists the names in stored order, hands the tapped device to the listener and removes
 * itself; the other checks that the close icon removes it without calling the listener. JUnit
 * makes a new instance per test, so selected starts null each time.
 */
package com.lordafen.aepssdk

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lordafen.aepssdk.data.AepsDeviceList
import com.lordafen.aepssdk.data.SettingResponse
import com.lordafen.aepssdk.ui.action.DeviceSelectionBottomSheet
import com.lordafen.aepssdk.util.SharedPref
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DeviceSelectionBottomSheetTest {
    /**
     * Only name and package are set; the order fixes which row is which.
     */
    private val devices = arrayListOf(AepsDeviceList("Finger One", "com.example.finger"), AepsDeviceList("Finger Two", "com.example.finger2"))
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var selected: AepsDeviceList? = null

    private fun show(): DeviceSelectionBottomSheet {
        // newInstance takes no arguments, so the rows checked below come from this stored reply.
        SharedPref.getInstance().put(SharedPref.Key.SETTING_RESPONSE, Gson().toJson(SettingResponse(devices)))
        val sheet = DeviceSelectionBottomSheet.newInstance()
        sheet.setDeviceListener(object : DeviceSelectionBottomSheet.OnDeviceSelectionListener {
            override fun onDeviceSelected(selectedDevice: AepsDeviceList) {
                selected = selectedDevice
            }
        })
        sheet.show(activity.supportFragmentManager, "devices")
        // Runs the pending fragment transaction so the sheet's view exists before requireView.
        ShadowLooper.idleMainLooper()
        return sheet
    }

    @Test
    fun listsStoredDevicesExpanded_andHandsOnTheOneTapped() {
        val sheet = show()
        val root = sheet.requireView()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
            BottomSheetBehavior.from(root.findViewById<LinearLayout>(R.id.bankSelectionBottomSheet)).state)
        // A fixed layout makes the RecyclerView bind its rows; unlaid,
        // findViewHolderForAdapterPosition returns null.
        val list = root.findViewById<RecyclerView>(R.id.bankRecyclerView).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Finger One", "Finger Two"), rows.map { it.findViewById<TextView>(R.id.deviceNameTextView).text.toString() })

        rows[1].performClick()
        ShadowLooper.idleMainLooper()
        // AepsDeviceList is a data class, so equality compares fields rather than identity.
        assertEquals(devices[1], selected)
        assertFalse(sheet.dialog?.isShowing ?: false)
        assertNull(activity.supportFragmentManager.findFragmentByTag("devices"))
    }

    @Test
    fun closeIconDismissesTheSheet() {
        val sheet = show()
        sheet.requireView().findViewById<View>(R.id.close).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("devices"))
        assertNull(selected)
    }
}
