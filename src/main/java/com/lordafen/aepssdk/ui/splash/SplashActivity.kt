package com.lordafen.aepssdk.ui.splash

import androidx.appcompat.app.AppCompatActivity

/**
 * Opened once the eKYC OTP is verified.
 */
class SplashActivity : AppCompatActivity()
