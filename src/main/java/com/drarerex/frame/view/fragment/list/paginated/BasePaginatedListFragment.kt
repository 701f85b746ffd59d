/*
 * Adds pagination to the list fragment. When isPaginated is true it supplies an endless scroll
 * listener from buildEndlessScrollListener, and otherwise it supplies none. itemList is a new
 * ArrayList copied from the adapter's items, so the presenter can append to it and sort it without
 * changing the adapter. Failures while scrolling to the top are logged rather than thrown.
 */
package com.drarerex.frame.view.fragment.list.paginated

import androidx.recyclerview.widget.RecyclerView
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.helper.EndlessScrollListener
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.view.fragment.list.BaseListFragment

abstract class BasePaginatedListFragment<
        BaseItemType,
        RecyclerViewType : RecyclerView,
        ListAdapterType : BaseRecyclerAdapter<BaseItemType, *>,
        BasePaginatedListViewType : BasePaginatedListFragmentView<BaseItemType>,
        BasePaginatedListPresenterType>
    :
    BaseListFragment<BaseItemType, RecyclerViewType, ListAdapterType, BasePaginatedListViewType, BasePaginatedListPresenterType>(),
    BasePaginatedListFragmentView<BaseItemType> {

    /**
     * The count is only logged here. Subclasses can override it to show the count.
     */
    override fun setTotalParticipantCount(totalParticipantCount: Long) {
        Logger.d(
            logTag, "setTotalParticipantCount() called with: totalParticipantCount = " +
                    totalParticipantCount
        )
    }

    override val itemList: ArrayList<BaseItemType>
        get() = ArrayList(this.adapter.getItems())

    open val totalParticipantCount: Long
        get() = 0

    open val isPaginated: Boolean
        get() = true

    protected override fun createScrollListener(): EndlessScrollListener? {
        return if (this.isPaginated) this.buildEndlessScrollListener() else null
    }

    override fun scrollToTop() {
        try {
            this.scrollListToTop()
        } catch (e: Exception) {
            Logger.e(logTag, "scrollTop: ", e)
        }
    }
}
