package com.lordafen.aepssdk.util.config

/**
 * The AEPS server's host (and port, if any) that aepsApiService is built for.
 */
class SslPinningConfiguration(val domain: String)
