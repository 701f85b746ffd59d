/*
 * Hides the soft keyboard of an activity's window; a null activity is a no-op.
 */
package com.drarerex.frame.provider.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    fun hideKeyboard(activity: Activity?) {
        val window = activity?.window ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to the decor view's token when no view has focus.
        inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: window.decorView).windowToken, 0)
    }
}
