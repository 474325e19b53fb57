package com.lordafen.aepssdk.data

/**
 * One RD service device: its name, its app's package and its PID options template per request type.
 */
data class AepsDeviceList(
    val name: String? = null,
    val rdservicepackage: String? = null,
    val requestaeps: String? = null,
    val request2fa: String? = null,
    val requestekyc: String? = null,
)
