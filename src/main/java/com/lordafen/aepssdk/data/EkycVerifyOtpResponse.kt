/*
 * Reply to an OTP check; a failed call fills only status.
 */
package com.lordafen.aepssdk.data

data class EkycVerifyOtpResponse(val statuscode: String? = null, val status: String? = null)
