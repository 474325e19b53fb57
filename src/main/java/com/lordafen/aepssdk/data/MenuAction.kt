/*
 * A class with no members, so its instances carry no state.
 */
package com.lordafen.aepssdk.data

class MenuAction
