package com.drarerex.frame.view.fragment.list

import com.drarerex.frame.view.fragment.BaseFragmentPresenter

/**
 * Pages a list: the first page after [resetPagination] replaces the shown items, later ones are added.
 */
abstract class BaseListFragmentPresenterImpl<T, V : BaseListFragmentView<T>> : BaseFragmentPresenter<V>() {
    private var loadMoreEnabled = true
    private var firstPage = true

    @Synchronized
    fun isLoadMoreEnabled(): Boolean = loadMoreEnabled

    @Synchronized
    fun setLoadMoreEnabled(loadMoreEnabled: Boolean) {
        this.loadMoreEnabled = loadMoreEnabled
    }

    /** Loading a page turns load-more off until the page turns it back on. */
    open fun loadMore() {
        setLoadMoreEnabled(false)
    }

    /** Empties the list, so that [loadMore] asks for the first page again. */
    open fun refresh() {
        resetPagination()
        view?.updateItems(ArrayList())
        loadMore()
    }

    override fun reload() = loadMore()

    fun getListSize(): Int = view?.listSize ?: 0

    protected open fun isEmptyStateEnabled(): Boolean = true

    protected open fun resetPagination() {
        firstPage = true
    }

    protected abstract fun addItemList(inputList: ArrayList<T>)

    protected abstract fun mergeItemList(list: ArrayList<T>)

    protected fun onPageLoaded(items: ArrayList<T>) {
        if (firstPage) mergeItemList(items) else addItemList(items)
        firstPage = false
    }
}
