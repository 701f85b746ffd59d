/*
 * Opens a URL in whichever activity handles ACTION_VIEW for it.
 */
package com.drarerex.frame.provider.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import javax.inject.Inject

class OpenUriProvider @Inject constructor(private val context: Context) {
    fun openUrl(url: String) {
        // NEW_TASK is needed because the injected context may not be an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
