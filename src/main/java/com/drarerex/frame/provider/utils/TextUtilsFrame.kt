/*
 * Null-tolerant text checks; " " counts as not empty but blank.
 */
package com.drarerex.frame.provider.utils

object TextUtilsFrame {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    fun isNotEmpty(text: CharSequence?): Boolean = !isEmpty(text)

    fun isNotBlank(text: CharSequence?): Boolean = !text.isNullOrBlank()
}
