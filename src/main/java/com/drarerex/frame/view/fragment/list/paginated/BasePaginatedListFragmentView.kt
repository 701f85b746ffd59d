/*
 * Adds to the list view what the paginated presenter needs: a copyable item list, scrolling to the
 * top and a total-count callback.
 */
package com.drarerex.frame.view.fragment.list.paginated

import com.drarerex.frame.view.fragment.list.BaseListFragmentView

interface BasePaginatedListFragmentView<BaseItemType> : BaseListFragmentView<BaseItemType> {

    val itemList: ArrayList<BaseItemType>

    fun scrollToTop()

    fun setTotalParticipantCount(totalParticipantCount: Long)
}
