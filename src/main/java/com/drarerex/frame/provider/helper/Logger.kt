/*
 * Forwards debug and error messages, with an optional throwable, to Android's Log.
 */
package com.drarerex.frame.provider.helper

import android.util.Log

object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String, e: Throwable?) {
        Log.e(tag, message, e)
    }
}
