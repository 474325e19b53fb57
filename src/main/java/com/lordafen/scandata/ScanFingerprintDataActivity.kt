/*
 * Shows a list of capture devices that arrives as JSON in the launching intent, lets the user pick
 * one, and starts an external capture app through a custom intent action. startWithResult packs
 * the device list and the request flags into extras, and onCreate reads them back. Picking a
 * device leads either to face capture or to fingerprint capture. The fingerprint path first checks
 * that the device's package is installed, and opens its store listing if it is not. Each result
 * launcher checks the returned data and passes it to goBackWith, which finishes the activity and
 * hands a status, the data and the capture type back to the caller.
 */
package com.lordafen.scandata

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.data.AepsDeviceList
import com.lordafen.aepssdk.util.Constants
import com.lordafen.scandata.xml.SplitXML
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ScanFingerprintDataActivity : AppCompatActivity(), DeviceAdapter.OnDeviceItemClickListener {
    /**
     * Set by onDeviceSelected and read by the install check and both capture starters; being
     * lateinit, any read before a selection throws.
     */
    private lateinit var selectedDevice: AepsDeviceList
    private lateinit var rootLayout: ConstraintLayout
    /**
     * Request flags from the intent; when several are true, requestekyc wins over requestaeps,
     * which wins over request2fa.
     */
    private var requestaeps: Boolean = false
    private var request2fa: Boolean = false
    private var requestekyc: Boolean = false
    private var isFaceAuthAvailable: Boolean = false
    /**
     * Written into the wadh attribute of the fingerprint PID options; face capture does not use
     * it.
     */
    private var pidOptionWadh = ""
    private lateinit var debugText: TextView
    /**
     * Null until a capture starts, so a cancel before any capture returns a null capture type.
     */
    private var captureType: String? = null
    private lateinit var loadingDialog: LoadingDialog

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_fingerprint_data)
        rootLayout = findViewById(R.id.parent)

        findViewById<ImageView>(R.id.close).setOnClickListener {
            goBackWith("CANCELLED", "")
        }

        requestaeps = intent.getBooleanExtra("requestaeps", false)
        requestekyc = intent.getBooleanExtra("requestekyc", false)
        request2fa = intent.getBooleanExtra("request2fa", false)
        isFaceAuthAvailable = intent.getBooleanExtra("isFaceAuthAvailable", false)
        // A missing extra becomes the literal text "null", because toString on a null String?
        // gives "null".
        pidOptionWadh = intent.getStringExtra("pidOptionWadh").toString()
        loadingDialog = LoadingDialog.newInstance("Loading...")
        val devices = intent.getStringExtra(Constants.INTENTS.DEVICE_LIST).toString()
        // TypeToken keeps the generic element type so that Gson builds AepsDeviceList objects
        // rather than maps.
        val sType = object : TypeToken<ArrayList<AepsDeviceList>>() {}.type
        val devicesList: ArrayList<AepsDeviceList> =
            Gson().fromJson(devices, sType)

        val filteredDeviceList = arrayListOf<AepsDeviceList>()
        // Without face auth, entries whose rdservicepackage is the face RD package are dropped;
        // for example [fingerprint A, face] becomes [A].
        if (!isFaceAuthAvailable){
            devicesList.forEach { deviceList ->
                if (deviceList.rdservicepackage != "in.gov.uidai.facerd"){
                    filteredDeviceList.add(deviceList)
                }
            }
        }

        val shownDevices = if (!isFaceAuthAvailable) filteredDeviceList else devicesList

        // This activity is passed as the click listener, which is how onDeviceSelected is reached.
        val adapter = DeviceAdapter(this, shownDevices, this)

        debugText = findViewById(R.id.debugText)
        val rv = findViewById<RecyclerView>(R.id.rvDeviceList)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = adapter


    }

    override fun onDeviceSelected(device: AepsDeviceList) {
        selectedDevice = device

        try {
            // The face RD package goes to face capture, and every other package goes to
            // fingerprint capture.
            if (device.rdservicepackage == "in.gov.uidai.facerd") {
                startCaptureFace()
            } else {
                // The loading dialog is shown only on the fingerprint path;
                // checkingAppInstallation dismisses it in both of its branches.
                loadingDialog.show(supportFragmentManager, "loadingDialog")
                if (checkingAppInstallation()) {
                    startCaptureFingerPrint()
                }
            }
        } catch (e: ActivityNotFoundException) {
            Snackbar.make(
                rootLayout,
                e.message.toString(),
                Snackbar.LENGTH_LONG
            ).show()

            // Re-running the install check opens the store listing when the package is absent.
            checkingAppInstallation()
        }
    }

    /**
     * Returns true when PackageManager knows the package; otherwise it opens the store listing for
     * that package and returns false.
     */
    private fun checkingAppInstallation(): Boolean {
        return if (!isAppInstalled(this, selectedDevice.rdservicepackage.toString())) {
            dismissLoading()

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + selectedDevice.rdservicepackage.toString())
            startActivity(intent)
            false
        } else {
            dismissLoading()
            true
        }
    }

    private fun startCaptureFingerPrint() {
        captureType = "FINGER"
        // With requestekyc and requestaeps both true, the device's requestekyc options are used;
        // with no flag set the string is empty.
        var captureRequestType = if (requestekyc) selectedDevice.requestekyc.toString()
        else if (requestaeps) selectedDevice.requestaeps.toString()
        else if (request2fa) selectedDevice.request2fa.toString()
        else ""

        debugText.text = captureRequestType
        // Every non-empty wadh value in the options is replaced with the value passed by the
        // caller.
        captureRequestType = replaceWadhValue(captureRequestType, pidOptionWadh)

        // Empty options launch nothing, and the loading dialog has already been dismissed by the
        // install check.
        if (captureRequestType.isNotEmpty()) {
            val intent = Intent()
            intent.action = Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT
            intent.putExtra("PID_OPTIONS", captureRequestType)
            captureDataLauncher.launch(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun startCaptureFace() {
        captureType = "FACE"
        // The options are sent under "request" without the wadh replacement used for fingerprints.
        val captureRequestType=       if (requestekyc) selectedDevice.requestekyc.toString()
        else if (requestaeps) selectedDevice.requestaeps.toString()
        else if (request2fa) selectedDevice.request2fa.toString()
        else ""

        try {
            debugText.text = "Launching face capture intent..."

            val intent = Intent()
            intent.action = Constants.CUSTOM_ACTION_CAPTURE_FACE
            intent.putExtra("request", captureRequestType)
            // If no app handles the face action, the catch block below opens the store listing for
            // the selected package.
            captureFaceDataLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            // no app has found to handle this intent

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + selectedDevice.rdservicepackage.toString())
            startActivity(intent)
        }
    }

    private fun nextProceedRequest(captureReceived: String) {
        goBackWith("SUCCESS", captureReceived)
    }

    private fun isValidString(value: String?): Boolean {
        // Trims characters at or below a space; null, "" and "   " all give false.
        return value?.trim { it <= ' ' }?.isNotEmpty() ?: false
    }

    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        return try {
            // Throws NameNotFoundException for an unknown package, which maps to false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; a result that is not RESULT_OK is ignored here without a
     * message.
     */
    private val captureDataLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            if (result.resultCode == Activity.RESULT_OK) {
                val initialPIDData = result.data?.getStringExtra("PID_DATA")

                // SplitXML parses the returned PID XML; a null result means it could not be split
                // and leads to the retry message.
                val response = SplitXML().splitCaptureResponse(initialPIDData)

                if (response != null) {
                    val sessionKey = response.sessionKey
                    val hmac = response.hmac
                    val piddata = response.piddata

                    // Session key, hmac and PID data must all be non-blank; otherwise the device's
                    // errInfo text is shown and the activity stays open.
                    if (isValidString(sessionKey) && isValidString(hmac) && isValidString(piddata)) {
                        response.raw = SplitXML.formatRawXml(initialPIDData)
                        val formattedPIDData = SplitXML.formatRawXml(initialPIDData)
                        // The caller receives the formatted XML string, not the parsed response
                        // object.
                        nextProceedRequest(formattedPIDData)
                    } else {
                        Snackbar.make(
                            rootLayout,
                            response.errInfo,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                } else {
                    Snackbar.make(
                        rootLayout,
                        "Retry! Capture Failed",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        }

    private val captureFaceDataLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            Log.d("ScanFaceDataActivity = ", "${result.data}")
            // Read before the result code is checked, so it is null whenever the returned intent
            // is missing.
            val captureDataReceived = result.data?.getStringExtra("response")

            if (result.resultCode == Activity.RESULT_OK) {
                if (captureDataReceived == null) {
                    Snackbar.make(
                        rootLayout,
                        "Retry! Capture Failed",
                        Snackbar.LENGTH_LONG
                    ).show()
                    return@registerForActivityResult
                }
                if (captureDataReceived == "") {
                    Snackbar.make(
                        rootLayout,
                        "Retry! Capture Failed",
                        Snackbar.LENGTH_LONG
                    ).show()
                    return@registerForActivityResult
                }

                try {
                    // Success is decided only by the substring errCode="0" in the response; any
                    // other text shows a retry message.
                    if (captureDataReceived.contains("errCode=\"0\"")) {
                        goBackWith("SUCCESS", captureDataReceived)
                    } else {
                        Snackbar.make(
                            rootLayout,
                            "Retry! Capture Failed",
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                } catch (e: Exception) {
                    // An exception ends the activity with status FAILED and the exception message
                    // as data.
                    goBackWith("FAILED", e.message.toString())
                    e.printStackTrace()
                }

                // goBackWith has already called finish on the success path, so this update is seen
                // only while the activity stays open.
                debugText.text = "Result = $captureDataReceived"
            } else {
                debugText.text = "Result FAILED..."

                Snackbar.make(
                    rootLayout,
                    "Retry! Capture Failed",
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }

    /**
     * Always uses RESULT_OK; the caller tells CANCELLED, SUCCESS and FAILED apart by the status
     * extra.
     */
    private fun goBackWith(capturestatus: String, data: String) {
        val resultIntent = Intent()

        resultIntent.putExtra(Constants.INTENTS.CAPTURE_DATA_STATUS, capturestatus)
        resultIntent.putExtra(Constants.INTENTS.CAPTURE_DATA, data)
        resultIntent.putExtra(Constants.INTENTS.CAPTURE_TYPE, captureType)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun dismissLoading() {
        // The guard avoids touching the lateinit dialog before onCreate has assigned it.
        if (::loadingDialog.isInitialized) {
            loadingDialog.dismiss()
        }
    }

    private fun replaceWadhValue(pidOptionXml: String, newWadhValue: String): String {
        // The pattern needs a non-empty quoted value, so wadh="abc" becomes wadh="X" while wadh=""
        // is left unchanged.
        val wadhRegex = "wadh=\"([^\"]+)\"".toRegex()
        return wadhRegex.replace(pidOptionXml, "wadh=\"$newWadhValue\"")
    }

    companion object {
        @JvmStatic
        fun startWithResult(context: Activity, deviceList: ArrayList<AepsDeviceList>, request2fa: Boolean, requestaeps: Boolean, requestekyc: Boolean, isFaceAuthAvailable: Boolean, pidOptionWadh: String) {
            val intent = Intent(context, ScanFingerprintDataActivity::class.java)
            intent.putExtra(Constants.INTENTS.DEVICE_LIST, Gson().toJson(deviceList))
            intent.putExtra("requestaeps", requestaeps)
            intent.putExtra("request2fa", request2fa)
            intent.putExtra("requestekyc", requestekyc)
            intent.putExtra("isFaceAuthAvailable", isFaceAuthAvailable)
            intent.putExtra("pidOptionWadh", pidOptionWadh)
            context.startActivityForResult(intent, Constants.CAPTURE_DATA_REQUEST)
        }
    }
}
