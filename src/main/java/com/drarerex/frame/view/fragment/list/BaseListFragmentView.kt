/*
 * View side of a paged list: its size and replacing its items.
 */
package com.drarerex.frame.view.fragment.list

import com.drarerex.frame.view.fragment.BaseFragmentView

interface BaseListFragmentView<T> : BaseFragmentView {
    val listSize: Int

    fun updateItems(items: ArrayList<T>)
}
