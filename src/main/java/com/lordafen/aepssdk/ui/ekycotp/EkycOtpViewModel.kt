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
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * Runs on the main thread through viewModelScope, so LOADING always reaches the activity before
 * the DISMISS that follows the call. A failed call answers with its error as the status.
 */
class EkycOtpViewModel : ViewModel() {
    private val ekycOtpRepository = EkycOtpRepository(aepsApiService)
    private val sendOtpResponse = MutableLiveData<EkycSendOtpResponse>()
    private val verifyOtpResponse = MutableLiveData<EkycVerifyOtpResponse>()
    private val tranNetworkLoadingState = MutableLiveData<TranNetworkLoadingState>()

    fun sendOtpResponseLiveData(): LiveData<EkycSendOtpResponse> = sendOtpResponse
    fun verifyOtpResponseLiveData(): LiveData<EkycVerifyOtpResponse> = verifyOtpResponse
    fun tranNetworkLoadingStateLiveData(): LiveData<TranNetworkLoadingState> = tranNetworkLoadingState

    fun sendOtp() {
        viewModelScope.launch {
            tranNetworkLoadingState.value = TranNetworkLoadingState.LOADING
            ekycOtpRepository.sendOtp(requestBody())
                .catch { emit(EkycSendOtpResponse(status = it.message.toString())) }
                .collect {
                    tranNetworkLoadingState.value = TranNetworkLoadingState.DISMISS
                    sendOtpResponse.value = it
                }
        }
    }

    fun verifyOtp(otp: String, hash: String) {
        val body = requestBody()
        body["otp"] = otp
        body["hash"] = hash
        viewModelScope.launch {
            tranNetworkLoadingState.value = TranNetworkLoadingState.LOADING
            ekycOtpRepository.verifyOtp(body)
                .catch { emit(EkycVerifyOtpResponse(status = it.message.toString())) }
                .collect {
                    tranNetworkLoadingState.value = TranNetworkLoadingState.DISMISS
                    verifyOtpResponse.value = it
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
