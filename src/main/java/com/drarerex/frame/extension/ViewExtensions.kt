/*
 * Extensions on View; gone() hides it without keeping its layout space.
 */
package com.drarerex.frame.extension

import android.view.View

fun View.gone() {
    visibility = View.GONE
}
