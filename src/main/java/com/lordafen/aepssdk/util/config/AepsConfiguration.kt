/*
 * Collects SDK launch settings through a chained builder and freezes them into a read-only
 * configuration object. Each Builder setter stores one value and returns the same Builder, so
 * calls can be chained in any order before build(). build() requires that appFlow and twofacharge
 * were set, then passes the Builder to the AepsConfiguration constructor, which copies each value
 * into a read-only property. Settings never supplied keep the Builder defaults: null for most,
 * false for the three 2FA flags and an empty menu list.
 */
package com.lordafen.aepssdk.util.config

import com.lordafen.aepssdk.data.DirectLaunch
import com.lordafen.aepssdk.data.MenuAction
import com.lordafen.aepssdk.data.Provider
import com.lordafen.aepssdk.data.RetailerDetail

/**
 * Values are read once at construction, so later Builder calls do not change an instance already
 * built; menus, however, is the same list object the Builder held, so edits to that list still
 * show through.
 */
class AepsConfiguration(builder: Builder){
    val doRootCheck = builder.doRootCheck
    val doTestDeviceCheck = builder.doTestDeviceCheck
    val sslPinningConfiguration = builder.sslPinningConfiguration
    val doVersionCheck = builder.doVersionCheck
    val retailerDetail = builder.retailerDetail
    val provider = builder.provider
    val directLaunch = builder.directLaunch
    val menus = builder.menus
    /**
     * Declared nullable here, but the Builder field is a non-null Boolean defaulting to false, so
     * this never holds null when built through Builder.
     */
    val enableDaily2fa: Boolean? = builder.enableDaily2fa
    val enableTxn2fa: Boolean? = builder.enableTxn2fa
    val reset2fa: Boolean? = builder.reset2fa
    val appFlow = builder.appFlow
    val lat = builder.lat
    val lng = builder.lng
    val twofacharge = builder.twofacharge

    class Builder {
        /**
         * Private setters leave the chained methods below as the only way to change these values
         * from outside the Builder.
         */
        var sslPinningConfiguration: SslPinningConfiguration? = null
            private set
        var doRootCheck: Boolean? = null
            private set
        var doTestDeviceCheck: Boolean? = null
            private set
        var doVersionCheck: Boolean? = null
            private set
        var retailerDetail: RetailerDetail? = null
            private set
        var provider: Provider? = null
            private set
        var directLaunch: DirectLaunch? = null
            private set
        var menus: ArrayList<MenuAction> = ArrayList()
            private set
        var enableDaily2fa: Boolean = false
            private set
        var enableTxn2fa: Boolean = false
            private set
        var reset2fa: Boolean = false
            private set
        var appFlow: AppFlow? = null
            private set
        var lat: String? = null
            private set
        var lng: String? = null
            private set
        var twofacharge: String? = null
            private set
        fun build(): AepsConfiguration {
            // The checks run in this order: Builder().build() reports the missing appFlow first,
            // and Builder().appFlow(flow).build() then fails on twofacharge.
            if (appFlow == null) throw Exception("Please call appFlow() function")
            if (twofacharge == null) throw Exception("Please call twofacharge() function")
            return AepsConfiguration(this)
        }
        fun sslPinning(sslPinningConfiguration: SslPinningConfiguration): Builder {
            this.sslPinningConfiguration = sslPinningConfiguration
            return this
        }
        fun doRootCheck(doRootCheck: Boolean): Builder{
            this.doRootCheck = doRootCheck
            return this
        }
        fun doTestDeviceCheck(doTestDeviceCheck: Boolean): Builder{
            this.doTestDeviceCheck = doTestDeviceCheck
            return this
        }
        fun doVersionCheck(doVersionCheck: Boolean): Builder{
            this.doVersionCheck = doVersionCheck
            return this
        }
        fun retailerDetail(retailerDetail: RetailerDetail): Builder{
            this.retailerDetail = retailerDetail
            return this
        }
        fun provider(provider: Provider): Builder {
            this.provider = provider
            return this
        }
        fun directLaunch(directLaunch: DirectLaunch): Builder {
            this.directLaunch = directLaunch
            return this
        }
        /**
         * Stores a reference to the caller's list, not a copy, and replaces the default empty
         * list.
         */
        fun mainMenu(menus: ArrayList<MenuAction>): Builder {
            this.menus = menus
            return this
        }
        fun enableDaily2fa(enableDaily2fa: Boolean): Builder {
            this.enableDaily2fa = enableDaily2fa
            return this
        }
        fun enableTxn2fa(enableTxn2fa: Boolean): Builder {
            this.enableTxn2fa = enableTxn2fa
            return this
        }
        fun reset2fa(reset2fa: Boolean): Builder {
            this.reset2fa = reset2fa
            return this
        }
        fun appFlow(appFlow: AppFlow): Builder {
            this.appFlow = appFlow
            return this
        }
        fun lat(lat: String): Builder {
            this.lat = lat
            return this
        }
        fun lng(lng: String): Builder {
            this.lng = lng
            return this
        }
        fun twofacharge(twofacharge: String): Builder {
            this.twofacharge = twofacharge
            return this
        }
    }
}
