/*
 * FrameLayout that shows its content or lays an error view over it. The error view's presence is
 * the state: showError adds one white, full-size TextView on top, which hides the content, and
 * showContent removes it. The content views stay in place throughout.
 */
package com.drarerex.frame.view.helper

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.drarerex.frame.R

/**
 * Shows its content, or an error view over it that calls [onRetry] when tapped.
 */
class MultiStateFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Read at click time, so a handler set after showError still applies.
     */
    var onRetry: (() -> Unit)? = null
    private var errorView: View? = null

    val isErrorShown: Boolean
        get() = errorView != null

    fun showContent() {
        errorView?.let { removeView(it) }
        errorView = null
    }

    fun showError() {
        // Calling it twice keeps a single overlay.
        if (errorView != null) return
        errorView = TextView(context).apply {
            setText(R.string.frame_error)
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            setOnClickListener { onRetry?.invoke() }
        }
        // Added last, so it sits above the content.
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
