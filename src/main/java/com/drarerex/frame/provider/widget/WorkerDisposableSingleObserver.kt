package com.drarerex.frame.provider.widget

import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.view.fragment.BaseFragmentView
import io.reactivex.rxjava3.observers.DisposableSingleObserver

/**
 * On success, with [changeContentStateOnSuccess], the view leaves its loading or error state; errors
 * are logged, and subclasses show them.
 */
open class WorkerDisposableSingleObserver<T : Any>(
    private val view: BaseFragmentView?,
    private val changeContentStateOnSuccess: Boolean
) : DisposableSingleObserver<T>() {

    override fun onSuccess(t: T) {
        if (changeContentStateOnSuccess) {
            view?.clearLoadingState()
        }
    }

    override fun onError(e: Throwable) {
        Logger.e("WorkerDisposableSingleObserver", "onError: ", e)
    }
}
