/*
 * Gives TextViews the shared LinkMovementMethod, making their links clickable.
 */
package com.drarerex.frame.provider.helper

import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod

object FrameLinkMovementMethod {
    fun getInstance(): MovementMethod = LinkMovementMethod.getInstance()
}
