/*
 * Empty class body: no properties, functions or constructor arguments are declared.
 */
package com.lordafen.aepssdk.data

class RetailerDetail
