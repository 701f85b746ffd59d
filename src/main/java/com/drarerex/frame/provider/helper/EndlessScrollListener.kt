/*
 * Scroll listener base that asks for more data near the end of a linear list.
 */
package com.drarerex.frame.provider.helper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls [onLoadMore] whenever the list shows one of its last [VISIBLE_THRESHOLD] items.
 */
abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Other layout managers never trigger loading; GridLayoutManager works since it extends
        // LinearLayoutManager.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // Example: with 20 items, positions 17 to 19 trigger; an empty list triggers too, since -1
        // >= -3. It fires on each scroll event there, so callers must ignore repeats.
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - VISIBLE_THRESHOLD) {
            onLoadMore()
        }
    }

    abstract fun onLoadMore()

    companion object {
        const val VISIBLE_THRESHOLD = 3
    }
}
