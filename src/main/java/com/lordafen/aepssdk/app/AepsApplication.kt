package com.lordafen.aepssdk.app

import android.app.Application
import com.lordafen.aepssdk.data.SettingResponse
import com.lordafen.aepssdk.util.SharedPref
import com.lordafen.aepssdk.util.config.AepsConfiguration
import com.google.gson.Gson

/**
 * Named in the manifest, so Android creates it. The host hands in its built configuration through
 * setAepsConfiguration; both it and the setting response are kept as JSON in SharedPref.
 */
class AepsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        SharedPref.init(this)
    }

    fun setAepsConfiguration(aepsConfiguration: AepsConfiguration) {
        SharedPref.getInstance().put(SharedPref.Key.AEPS_CONFIG, Gson().toJson(aepsConfiguration))
    }

    fun fetchAepsConfiguration(): AepsConfiguration {
        return Gson().fromJson(SharedPref.getInstance().getString(SharedPref.Key.AEPS_CONFIG), AepsConfiguration::class.java)
    }

    fun fetchSetting(): SettingResponse {
        return Gson().fromJson(SharedPref.getInstance().getString(SharedPref.Key.SETTING_RESPONSE), SettingResponse::class.java)
    }

    companion object {
        private lateinit var instance: AepsApplication

        fun getInstance(): AepsApplication = instance
    }
}
