/*
 * Reply to an OTP send; a failed call fills only status.
 */
package com.lordafen.aepssdk.data

data class EkycSendOtpResponse(val statuscode: String? = null, val status: String? = null, val hash: String? = null)
