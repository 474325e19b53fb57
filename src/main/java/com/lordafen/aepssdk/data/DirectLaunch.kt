/*
 * An empty class with no fields, constructor parameters or methods.
 */
package com.lordafen.aepssdk.data

class DirectLaunch
