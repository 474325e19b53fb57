/*
 * Empty class; the configuration builder refuses build() until an instance goes to appFlow().
 */
package com.lordafen.aepssdk.util.config

class AppFlow
