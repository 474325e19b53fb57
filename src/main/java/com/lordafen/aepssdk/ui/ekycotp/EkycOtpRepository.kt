/*
 * Wraps the two eKYC OTP API calls in cold flows that each emit one response. The network call
 * runs only when a flow is collected, and its exceptions reach the collector.
 */
package com.lordafen.aepssdk.ui.ekycotp

import com.lordafen.aepssdk.data.EkycSendOtpResponse
import com.lordafen.aepssdk.data.EkycVerifyOtpResponse
import com.lordafen.aepssdk.network.AepsApiService

import java.util.HashMap

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class EkycOtpRepository(private val aepsApiService: AepsApiService) {
    suspend fun sendOtp(body: HashMap<String, String>): Flow<EkycSendOtpResponse> {
        return flow { emit(aepsApiService.ekycSendOtp(body)) }
    }

    suspend fun verifyOtp(body: HashMap<String, String>): Flow<EkycVerifyOtpResponse> {
        return flow { emit(aepsApiService.ekycVerifyOtp(body)) }
    }
}
