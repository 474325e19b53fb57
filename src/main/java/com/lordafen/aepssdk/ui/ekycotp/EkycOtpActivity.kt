/*
 * Runs an eKYC OTP screen that first requests a code and then verifies the code the user types,
 * opening SplashActivity when verification succeeds. The isSendOtp flag decides both what the
 * proceed button does and which views are shown, and updateViewOnAction redraws the screen after
 * each change to it. A successful send response switches to verify mode and stores the hash that
 * must be passed back with the code. The view model's loading state shows and dismisses a progress
 * dialog.
 */
package com.lordafen.aepssdk.ui.ekycotp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.lordafen.aepssdk.R
import com.lordafen.scandata.LoadingDialog
import com.lordafen.aepssdk.ui.scan.TranNetworkLoadingState
import com.lordafen.aepssdk.ui.splash.SplashActivity
import com.google.android.material.textfield.TextInputLayout

class EkycOtpActivity : AppCompatActivity() {
    lateinit var ekycOtpViewModel: EkycOtpViewModel
    private lateinit var otpTextField: TextInputLayout
    private lateinit var proceedButton: Button
    private lateinit var resendButton: Button
    private var loadingDialog: LoadingDialog? = null

    /**
     * True means send mode, where proceed asks for a new OTP instead of verifying.
     */
    private var isSendOtp = true
    /**
     * Comes from the last send response and is sent to verifyOtp together with the entered code.
     */
    private var hash = ""
    private var loadingMessage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ekycOtpViewModel = ViewModelProvider(this)[EkycOtpViewModel::class.java]
        setContentView(R.layout.activity_ekyc_otp)
        setupViews()
        setupListeners()
        updateViewOnAction()
        // The first OTP is requested as soon as the screen opens, so the user does not tap to send
        // it.
        ekycOtpViewModel.sendOtp()
    }

    private fun onProcessLoadingResponse(response: TranNetworkLoadingState) {
        when (response) {
            TranNetworkLoadingState.LOADING -> {
                val message = getString(R.string.aeps_bank_req_message)
                // Each LOADING state replaces the reference, so DISMISS closes only the most
                // recent dialog.
                loadingDialog = LoadingDialog.newInstance(message)
                loadingDialog?.show(supportFragmentManager, "loadingDialog")
            }

            TranNetworkLoadingState.DISMISS -> {
                loadingDialog?.dismiss()
            }

            else -> {

            }
        }
    }

    private fun setupListeners() {
        ekycOtpViewModel.sendOtpResponseLiveData().observe(this) {
            // For example, a statuscode of "FAILED" keeps send mode so proceed retries sending,
            // while "SUCCESS" switches to verify mode.
            isSendOtp = it.statuscode != "SUCCESS"
            hash = it.hash.toString()
            Toast.makeText(this, it.status, Toast.LENGTH_LONG).show()
            updateViewOnAction()
        }
        ekycOtpViewModel.verifyOtpResponseLiveData().observe(this) {
            if (it.statuscode != "SUCCESS") {
                Toast.makeText(this, it.status, Toast.LENGTH_LONG).show()
                return@observe
            }
            // This activity is not finished, so it stays on the back stack behind SplashActivity.
            startActivity(Intent(this, SplashActivity::class.java))
        }
        ekycOtpViewModel.tranNetworkLoadingStateLiveData().observe(this) {
            onProcessLoadingResponse(it)
        }
    }

    private fun setupViews() {
        otpTextField = findViewById(R.id.otpTextField)
        proceedButton = findViewById(R.id.proceedButton)
        resendButton = findViewById(R.id.resendButton)

        proceedButton.setOnClickListener {
            if (isSendOtp) {
                ekycOtpViewModel.sendOtp()
                return@setOnClickListener
            }

            // Only an empty field is rejected; a field holding only spaces is still sent.
            if (otpTextField.editText?.text.toString().isEmpty()) {
                Toast.makeText(this, getText(R.string.aeps_error_otp), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            ekycOtpViewModel.verifyOtp(otpTextField.editText?.text.toString(), hash)
        }

        // Resend is visible only in verify mode and sends again without leaving that mode unless
        // the response fails.
        resendButton.setOnClickListener {
            ekycOtpViewModel.sendOtp()
        }
    }

    private fun updateViewOnAction() {
        if (isSendOtp) {
            otpTextField.visibility = View.GONE
            resendButton.visibility = View.GONE
            proceedButton.text = getString(R.string.aeps_send_otp)
            // Clearing the hash here means an old hash cannot be sent after a failed send.
            hash = ""
        } else {
            otpTextField.visibility = View.VISIBLE
            resendButton.visibility = View.VISIBLE
            proceedButton.text = getString(R.string.aeps_verify_otp)
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, EkycOtpActivity::class.java))
        }
    }
}
