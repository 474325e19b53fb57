/*
 * Two eKYC OTP calls, each posting a string map as the request body and suspending until the
 * decoded reply arrives.
 */
package com.lordafen.aepssdk.network

import com.lordafen.aepssdk.data.EkycSendOtpResponse
import com.lordafen.aepssdk.data.EkycVerifyOtpResponse
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.POST

interface AepsApiService {
    @POST("ekyc/sendotp")
    suspend fun ekycSendOtp(@Body body: HashMap<String, String>): EkycSendOtpResponse

    @POST("ekyc/verifyotp")
    suspend fun ekycVerifyOtp(@Body body: HashMap<String, String>): EkycVerifyOtpResponse
}
