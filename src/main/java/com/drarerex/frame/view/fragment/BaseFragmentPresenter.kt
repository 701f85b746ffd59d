package com.drarerex.frame.view.fragment

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Holds the fragment's view between attach and detach, and the work started for it.
 */
open class BaseFragmentPresenter<V> {
    var view: V? = null
        private set
    private val disposables = CompositeDisposable()

    /** Attaching loads what the view shows, as [reload] does. */
    fun attachView(view: V) {
        this.view = view
        reload()
    }

    fun detachView() {
        disposables.clear()
        view = null
    }

    open fun reload() {}

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
