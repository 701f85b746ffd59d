/*
 * Looks up string, color and boolean resources through the application instance, so callers need
 * no Context. Works only after FrameApp.onCreate, and colors resolve against the application
 * theme.
 */
package com.drarerex.frame.provider.helper

import androidx.annotation.BoolRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drarerex.frame.core.FrameApp

object ResourceHelper {
    @JvmStatic
    fun getStringById(@StringRes id: Int): String = FrameApp.getInstance().getString(id)

    @JvmStatic
    fun getColorById(@ColorRes id: Int): Int = ContextCompat.getColor(FrameApp.getInstance(), id)

    @JvmStatic
    fun getBooleanById(@BoolRes id: Int): Boolean = FrameApp.getInstance().resources.getBoolean(id)
}
