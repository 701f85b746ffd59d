/*
 * Non-cancelable dialog showing a spinner beside an optional message. Back and outside touches do
 * not close it, so the caller must dismiss it.
 */
package com.drarerex.frame.provider.widget.dialog

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog

class FrameProgressDialog(context: Context) : AppCompatDialog(context) {
    private val messageView = TextView(context)

    init {
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            // Padding is in raw pixels.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(messageView)
        })
    }

    fun setMessage(message: String?) {
        // Null clears the message text.
        messageView.text = message
    }
}
