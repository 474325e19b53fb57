/*
 * Turns the two eKYC OTP requests into LiveData the screen observes. sendOtp and verifyOtp build a
 * body from the stored configuration, and load runs the repository's Flow, writing the reply or a
 * failure reply to that call's own stream. One loading-state stream is shared by both calls. The
 * configuration must have been stored through setAepsConfiguration before either call, since every
 * body is read from it.
 */
package com.lordafen.aepssdk.ui.ekycotp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.data.EkycSendOtpResponse
import com.lordafen.aepssdk.data.EkycVerifyOtpResponse
import com.lordafen.aepssdk.network.aepsApiService
import com.lordafen.aepssdk.ui.scan.TranNetworkLoadingState
import java.util.HashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * Runs on the main thread through viewModelScope, so LOADING reaches a started activity before
 * the DISMISS that follows the call. A failed call answers with its error as the status.
 */
class EkycOtpViewModel : ViewModel() {
    /**
     * Each repository call yields a Flow of the decoded reply, which load collects.
     */
    private val ekycOtpRepository = EkycOtpRepository(aepsApiService)
    private val sendOtpResponse = MutableLiveData<EkycSendOtpResponse>()
    private val verifyOtpResponse = MutableLiveData<EkycVerifyOtpResponse>()
    private val tranNetworkLoadingState = MutableLiveData<TranNetworkLoadingState>()

    fun sendOtpResponseLiveData(): LiveData<EkycSendOtpResponse> = sendOtpResponse
    fun verifyOtpResponseLiveData(): LiveData<EkycVerifyOtpResponse> = verifyOtpResponse
    fun tranNetworkLoadingStateLiveData(): LiveData<TranNetworkLoadingState> = tranNetworkLoadingState

    fun sendOtp() {
        // A failure comes back as EkycSendOtpResponse with status set and statuscode and hash
        // null.
        load(sendOtpResponse, { EkycSendOtpResponse(status = it) }) { ekycOtpRepository.sendOtp(requestBody()) }
    }

    fun verifyOtp(otp: String, hash: String) {
        // requestBody returns a fresh map each time, so adding otp and hash here never leaks into
        // a later send.
        val body = requestBody()
        body["otp"] = otp
        body["hash"] = hash
        load(verifyOtpResponse, { EkycVerifyOtpResponse(status = it) }) { ekycOtpRepository.verifyOtp(body) }
    }

    /** Brackets one call with LOADING and DISMISS; a failure becomes failed(its message) as the reply. */
    private fun <T> load(response: MutableLiveData<T>, failed: (String) -> T, call: suspend () -> Flow<T>) {
        viewModelScope.launch {
            tranNetworkLoadingState.value = TranNetworkLoadingState.LOADING
            // An exception with a null message becomes the text "null" through toString.
            call()
                .catch { emit(failed(it.message.toString())) }
                .collect {
                    tranNetworkLoadingState.value = TranNetworkLoadingState.DISMISS
                    response.value = it
                }
        }
    }

    private fun requestBody(): HashMap<String, String> {
        val aepsConfiguration = AepsApplication.getInstance().fetchAepsConfiguration()
        return hashMapOf(
            "lat" to aepsConfiguration.lat.toString(),
            "lng" to aepsConfiguration.lng.toString(),
            "twofacharge" to aepsConfiguration.twofacharge.toString(),
        )
    }
}
