/*
 * Declares no fields, methods or constructor parameters at all.
 */
package com.lordafen.aepssdk.data

class Provider
