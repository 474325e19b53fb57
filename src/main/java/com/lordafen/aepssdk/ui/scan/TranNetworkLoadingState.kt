/*
 * LOADING is posted before a network call, DISMISS when its reply or error item arrives.
 */
package com.lordafen.aepssdk.ui.scan

enum class TranNetworkLoadingState {
    LOADING,
    DISMISS,
}
