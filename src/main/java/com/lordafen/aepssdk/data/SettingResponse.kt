/*
 * Setting reply whose device list is empty when built without arguments.
 */
package com.lordafen.aepssdk.data

data class SettingResponse(val aepsdevicelist: ArrayList<AepsDeviceList> = ArrayList())
