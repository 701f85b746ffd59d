/*
 * Loads a list page by page and merges the results into the view. loadMore either refreshes, when
 * the list came from cache and no page has loaded yet, or loads the next page. reloadFirstPage
 * clears pagination and fetches again, scrolling to the top on success. Subclasses can turn a
 * response into a page through createPaginatedSingle: emitPage then records the next URL, switches
 * load-more on or off, reports the total count and emits the data. The default refresh and page
 * Singles only wait 750 ms and emit an empty list. Appended or merged lists are sorted with
 * getComparator on the computation scheduler before the view gets them.
 */
package com.drarerex.frame.view.fragment.list.paginated

import com.drarerex.frame.model.entity.jsonapi.FramePaginationHolderModel
import com.drarerex.frame.provider.utils.NetworkUtil
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class BasePaginatedListFragmentPresenterImpl<BaseItemType, BaseViewType : BasePaginatedListFragmentView<BaseItemType>>
    : BaseListFragmentPresenterImpl<BaseItemType, BaseViewType>() {

    /**
     * Link to the next page, where empty means none is known. It is written only through
     * setNextUrl.
     */
    private var nextUrl: String = ""
    /**
     * Set by emitPage and cleared by reloadFirstPage. loadMore uses it to tell cached content
     * apart from pages that were really loaded.
     */
    private var loaded: Boolean = false

    @Synchronized
    protected open fun isLoaded(): Boolean {
        return this.loaded
    }

    @Synchronized
    protected open fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    override fun loadMore() {
        super.loadMore()

        // Without a network, only the parent's loadMore runs.
        if (!NetworkUtil.isNetworkAvailable()) {
            return
        }

        if (!this.isLoaded() && this.getListSize() > 0) {
            // case : no page loaded yet but the list is populated from the cache,
            // so trigger refresh so that cached list is not used.
            this.refresh()
        } else {
            // case : scrolled more than 1st page
            this.loadNextPage()
        }
    }

    protected open fun loadNextPage() {
        // The observer passes false, so it does not scroll, and the page's items go to
        // onPageLoaded.
        this.addDisposable(this.createPageSingle().subscribeWith(ItemListPageObserver(false)))
    }

    protected override fun isEmptyStateEnabled(): Boolean {
        return false
    }

    open fun reloadFirstPage() {
        // Pagination is reset and loaded is cleared before subscribing. emitPage then sets loaded
        // again for the fresh first page, and a later loadMore loads the next page rather than
        // refreshing.
        this.resetPagination()
        this.setLoaded(false)
        this.addDisposable(this.createRefreshSingle().subscribeWith(ItemListPageObserver(true)))
    }

    @Synchronized
    protected fun resetNextUrl(dynamicUrl: String) {
        // changeState is false, so clearing the URL leaves the load-more setting as it was.
        this.setNextUrl(dynamicUrl, false)
    }

    protected override fun resetPagination() {
        super.resetPagination()
        this.resetNextUrl("")
    }

    protected fun getNextUrl(): String {
        return this.nextUrl
    }

    protected open fun itemCount(): Int {
        return this.getListSize()
    }

    protected override fun addItemList(inputList: ArrayList<BaseItemType>) {
        // Appends the input to a copy of the view's items and sorts it on Schedulers.computation(). The
        // merged list is then handed to the view on the main thread.
        this.addDisposable(
            Single.fromCallable {
                // In BasePaginatedListFragment this is a copy, so addAll below changes the copy
                // and not the adapter. If the view is null, !! throws inside the callable and the
                // error reaches MergeListObserver.onError.
                this.view!!.itemList
            }
                .flatMap { currentList ->
                    currentList.addAll(inputList)
                    Single.just(currentList)
                }
                .flatMap { list -> sortItemsAsync(list) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(MergeListObserver())
        )
    }

    protected open fun createRefreshSingle(): Single<ArrayList<BaseItemType>> {

        // Default only: waits 750 ms on the main thread, then emits an empty list. Subclasses can
        // override it to fetch real data.
        return Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .andThen(
                Single.just(ArrayList<BaseItemType>())
            )
    }

    protected open fun createPageSingle(): Single<ArrayList<BaseItemType>> {
        return Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .andThen(
                Single.just(ArrayList<BaseItemType>())
            )
    }

    protected open fun createPaginatedSingle(paginationHolder: FramePaginationHolderModel<List<BaseItemType>, *, *, *>): Single<ArrayList<BaseItemType>> {
        // emitPage runs each time the Single is subscribed, so each subscription updates the next
        // URL and loaded again.
        return Single.create { emitter -> emitPage(this, paginationHolder, emitter) }
    }

    protected override fun mergeItemList(list: ArrayList<BaseItemType>) {
        this.addDisposable(
            this.sortItemsAsync(list)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(MergeListObserver())
        )
    }

    /**
     * With null, lists keep their current order and sortWith returns the same list object.
     */
    protected open fun getComparator(): Comparator<BaseItemType>? {
        return null
    }

    @Synchronized
    protected fun setNextUrl(
        dynamicUrl: String,
        changeState: Boolean
    ) {
        this.nextUrl = dynamicUrl

        // With changeState, load-more is on only while a next URL is known. A false changeState
        // leaves the current setting unchanged.
        if (changeState) {
            this.setLoadMoreEnabled(!TextUtilsFrame.isEmpty(dynamicUrl))
        }
    }

    /**************************************** PRIVATE METHODS ****************************************/
    @Synchronized
    private fun sortItemsAsync(list: ArrayList<BaseItemType>): Single<ArrayList<BaseItemType>> {
        // fromCallable delays sorting until subscription, so the sort runs on the scheduler the
        // caller chooses with subscribeOn.
        return Single.fromCallable {
            sortWith(
                list
            )
        }
    }

    private fun sortWith(list: ArrayList<BaseItemType>): ArrayList<BaseItemType>{
        val comparator = getComparator()
        // sortedWith returns a new, stable-sorted list. For example, with a comparator on id, [3,
        // 1, 2] becomes [1, 2, 3] in a new ArrayList and the input is left unchanged.
        return comparator?.let { comp -> ArrayList(list.sortedWith(comp)) } ?: list
    }

    private fun emitPage(
        baseFragmentPresenterImpl: BasePaginatedListFragmentPresenterImpl<BaseItemType, BaseViewType>,
        paginationHolder: FramePaginationHolderModel<List<BaseItemType>, *, *, *>,
        emitter: SingleEmitter<ArrayList<BaseItemType>>
    ) {
        // The first emitted page sets loaded, so later loadMore calls fetch next pages instead of
        // refreshing.
        if (!baseFragmentPresenterImpl.isLoaded()) {
            baseFragmentPresenterImpl.setLoaded(true)
        }

        // A missing next link stores an empty URL, which turns load-more off.
        val next = paginationHolder.linkJsonApi?.next ?: ""
        baseFragmentPresenterImpl.setNextUrl(next, true)

        val metaJsonApi = paginationHolder.metaJsonApi
        // The total is reported only when meta, pagination and totalCount are all present.
        if (metaJsonApi != null) {
            val pagination = metaJsonApi.pagination
            if (pagination != null) {
                val totalCount = pagination.totalCount
                if (totalCount != null) {
                    baseFragmentPresenterImpl.view!!.setTotalParticipantCount(
                        totalCount.toLong()
                    )
                }
            }
        }

        // The page data is copied into a new ArrayList before it is emitted.
        emitter.onSuccess(ArrayList(paginationHolder.paginatedData))
    }

    /**************************************** INNER CLASSES ****************************************/
    open inner class BasePaginatedListObserver @JvmOverloads constructor(changeContentStateOnSuccess: Boolean = true) :
        WorkerDisposableSingleObserver<ArrayList<BaseItemType>>(this@BasePaginatedListFragmentPresenterImpl.view, changeContentStateOnSuccess) {

        override fun onError(e: Throwable) {
            super.onError(e)

            // With items already listed, the error is shown as a persistent message. With none,
            // the error view is shown instead.
            if (itemCount() != 0) {
                this@BasePaginatedListFragmentPresenterImpl.view?.showPersistentMessage(e.message)
            } else {
                this@BasePaginatedListFragmentPresenterImpl.view?.showErrorView()
            }
        }
    }

    /**
     * Uses the no-argument parent constructor, so its changeContentStateOnSuccess is true. Sorted
     * results from addItemList and mergeItemList end here in updateItems.
     */
    open inner class MergeListObserver : BasePaginatedListObserver() {

        override fun onSuccess(items: ArrayList<BaseItemType>) {
            super.onSuccess(items)
            this@BasePaginatedListFragmentPresenterImpl.view!!.updateItems(items)
        }
    }

    open inner class ItemListPageObserver
    @JvmOverloads
    constructor(private val scrollToTop: Boolean = false) : BasePaginatedListObserver(false) {

        override fun onSuccess(items: ArrayList<BaseItemType>) {
            super.onSuccess(items)

            // Only reloadFirstPage asks for this scroll, and it happens before onPageLoaded gets
            // the items.
            if (this.scrollToTop) {
                this@BasePaginatedListFragmentPresenterImpl.view?.scrollToTop()
            }

            this@BasePaginatedListFragmentPresenterImpl.onPageLoaded(items)
        }
    }
}
