/*
 * List fragment on the framework list layout. Before calling BaseFragment.onViewCreated it finds
 * the state layout and RecyclerView, sets the adapter and adds endless scrolling, because that
 * super call attaches the presenter, whose reload may push items at once. Retry clears the error
 * view and reloads. Scrolling near the end asks a paging presenter for more only while its
 * load-more flag is on.
 */
package com.drarerex.frame.view.fragment.list

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarerex.frame.R
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.helper.EndlessScrollListener
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout

/**
 * A list in the framework's layout: a RecyclerView showing [adapter], under an error view whose retry
 * reloads.
 */
abstract class BaseListFragment<T, RV : RecyclerView, A : BaseRecyclerAdapter<T, *>, V : BaseListFragmentView<T>, P> :
    BaseFragment<V, P>(), BaseListFragmentView<T> {

    lateinit var recyclerView: RV
    /**
     * Filled in onViewCreated; before that, clearing loading state and showing errors do nothing.
     */
    override var multiStateLayout: MultiStateFrameLayout? = null

    abstract val adapter: A

    open val logTag: String
        get() = javaClass.simpleName

    override val layoutResId: Int
        get() = R.layout.frame_fragment_list

    /**
     * Presenters read this through getListSize.
     */
    override val listSize: Int
        get() = adapter.itemCount

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout must contain both ids; findViewById returns null otherwise and the !! throws.
        val stateLayout = view.findViewById<MultiStateFrameLayout>(R.id.multiStateFrameLayoutList)!!
        stateLayout.onRetry = { onReload() }
        multiStateLayout = stateLayout
        recyclerView = view.findViewById<RV>(R.id.recyclerViewList)!!
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        createScrollListener()?.let { recyclerView.addOnScrollListener(it) }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onReload() {
        super.onReload()
        reload()
    }

    /**
     * Replaces every shown item; appending or merging pages is the presenter's job.
     */
    override fun updateItems(items: ArrayList<T>) = adapter.setItems(items)

    /**
     * Override to return null and turn endless scrolling off.
     */
    protected open fun createScrollListener(): EndlessScrollListener? = buildEndlessScrollListener()

    protected fun buildEndlessScrollListener(): EndlessScrollListener = object : EndlessScrollListener() {
        override fun onLoadMore() {
            // Presenters that do not page make scrolling do nothing.
            val listPresenter = presenter as? BaseListFragmentPresenterImpl<*, *> ?: return
            // Paging loadMore turns the flag off until the page turns it back on, so repeated
            // scroll events load a page once.
            if (listPresenter.isLoadMoreEnabled()) listPresenter.loadMore()
        }
    }

    protected fun scrollListToTop() = recyclerView.scrollToPosition(0)
}
