/*
 * Checks through ConnectivityManager whether the active network can actually reach the internet.
 */
package com.renrinex.android.asdk.core.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtil {

    @JvmStatic
    fun isNetworkConnected(application: Application): Boolean {
        val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, gives false rather than an exception.
        val frontNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(frontNetwork) ?: return false
        // Both flags are required, so a network that claims internet access but has not passed
        // validation counts as disconnected.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
