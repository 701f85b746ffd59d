/*
 * Reports whether the active network is connected, using the app's ConnectivityManager.
 */
package com.drarerex.frame.provider.utils

import android.content.Context
import android.net.ConnectivityManager
import com.drarerex.frame.core.FrameApp

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = FrameApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives false rather than null.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
