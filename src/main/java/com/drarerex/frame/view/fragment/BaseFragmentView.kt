/*
 * Callbacks that presenters use to message the screen and switch its content state.
 */
package com.drarerex.frame.view.fragment

interface BaseFragmentView {
    fun showMessage(message: String?)

    fun showPersistentMessage(message: String?)

    fun showErrorView()

    fun clearLoadingState()
}
