/*
 * Robolectric tests for the paginated list fragment and presenter. NumbersPresenter answers each
 * page request from a map keyed by url, logs every url it is asked for, and fails for urls it
 * lacks. show() attaches the fragment to an activity and runs computation-scheduler work inline
 * through trampoline, so one looper idle settles each load. scrollToEnd is what triggers the next
 * page. The tests then read the fragment's items, total and persistent message, and the
 * presenter's request log.
 */
package com.drarerex.frame.view.fragment.list.paginated

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarerex.frame.model.entity.jsonapi.FrameLinkJsonApi
import com.drarerex.frame.model.entity.jsonapi.FrameMetaJsonApi
import com.drarerex.frame.model.entity.jsonapi.FramePagination
import com.drarerex.frame.model.entity.jsonapi.FramePaginationHolderModel
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.view.activity.BaseActivity
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/**
 * Each row is a bare TextView showing its item's number.
 */
class NumberAdapter : BaseRecyclerAdapter<Int, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { (holder.itemView as TextView).text = "${getItem(position)}" }
}

interface NumbersView : BasePaginatedListFragmentView<Int>

/** Pages by url ("" is the first); a missing page fails. */
class NumbersPresenter(private val pages: Map<String, FramePaginationHolderModel<List<Int>, *, *, *>>) :
    BasePaginatedListFragmentPresenterImpl<Int, NumbersView>() {
    /**
     * Every url asked for, in order, including those that failed.
     */
    val requests = ArrayList<String>()
    /**
     * getNextUrl is expected to be the previous page's next link. For firstPages that is "p2"
     * after the first page.
     */
    override fun createPageSingle() = request(getNextUrl())
    override fun createRefreshSingle() = request("")
    private fun request(url: String): Single<ArrayList<Int>> {
        requests.add(url)
        // A url missing from the map becomes an IOException whose message "no page <url>" the
        // failure test reads back.
        return pages[url]?.let { createPaginatedSingle(it) } ?: Single.error(IOException("no page $url"))
    }
    /**
     * Sorts ascending. Pages are given in reverse (see page()), so the sorted order comes from
     * this comparator.
     */
    override fun getComparator() = Comparator<Int> { a, b -> a - b }
}

/**
 * The presenter arrives through the constructor and is returned by createPresenter, so the test
 * keeps a handle to its request log.
 */
class NumbersFragment(private val numbersPresenter: NumbersPresenter) :
    BasePaginatedListFragment<Int, RecyclerView, NumberAdapter, NumbersView, NumbersPresenter>(), NumbersView {
    override val adapter = NumberAdapter()
    var total = 0L
    var persistentMessage: String? = null
    override fun getFragment() = this
    override fun createPresenter() = numbersPresenter
    /**
     * Fed from the page meta. page() sets 61, which the first test asserts.
     */
    override fun setTotalParticipantCount(totalParticipantCount: Long) { total = totalParticipantCount }
    override fun showPersistentMessage(message: String?) { persistentMessage = message }
}

@RunWith(RobolectricTestRunner::class)
class PaginatedListTest {
    /**
     * Items are reversed, e.g. 1..3 becomes [3, 2, 1], so ascending output shows the comparator
     * was applied. A null next means no further page.
     */
    private fun page(items: IntRange, next: String?) =
        FramePaginationHolderModel(items.toList().reversed(), FrameLinkJsonApi(next), FrameMetaJsonApi(FramePagination(61)), null)

    /**
     * "" holds 1..30 linking to "p2". "p2" holds 31..60 with no next link.
     */
    private val firstPages = mapOf("" to page(1..30, "p2"), "p2" to page(31..60, null))

    private fun show(presenter: NumbersPresenter, cached: List<Int> = emptyList()): NumbersFragment {
        // Must be set before the fragment loads, or the first request would run on a real
        // computation thread.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        // Cached items go in before attaching, so the test can check that the first page replaces
        // them.
        val fragment = NumbersFragment(presenter).apply { adapter.setItems(cached) }
        Robolectric.buildActivity(BaseActivity::class.java).setup().get().supportFragmentManager
            .beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun scrollToEnd(fragment: NumbersFragment) {
        // Bringing the last item into view is what the tests expect to ask for the next page.
        fragment.recyclerView.scrollToPosition(fragment.adapter.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Clears the scheduler handlers so they do not leak into other tests.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun pagesAreAddedSortedOnScrollingUntilNoNextLink() {
        val pages = HashMap(firstPages)
        val presenter = NumbersPresenter(pages)
        val fragment = show(presenter)
        assertEquals((1..30).toList(), fragment.itemList)
        assertEquals(61L, fragment.total)
        scrollToEnd(fragment)
        assertEquals((1..60).toList(), fragment.itemList)
        // There is no next link after "p2", so this scroll requests nothing.
        scrollToEnd(fragment)
        assertEquals(listOf("", "p2"), presenter.requests)

        // Reloading is expected to drop later pages and scroll back to the top.
        presenter.reloadFirstPage()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals((1..30).toList(), fragment.itemList)
        assertEquals(0, (fragment.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        // The new first page has no next link, so the following scroll adds no "p2" request.
        pages[""] = page(1..30, null)
        presenter.reloadFirstPage()
        scrollToEnd(fragment)
        assertEquals(listOf("", "p2", "", ""), presenter.requests)
    }

    @Test
    fun cachedItemsAreReplacedByTheFirstPage() {
        val fragment = show(NumbersPresenter(firstPages), cached = listOf(99))
        assertEquals((1..30).toList(), fragment.itemList)
    }

    @Test
    fun nothingIsRequestedWithoutANetwork() {
        val context = RuntimeEnvironment.getApplication()
        // With no active network, show() must make no request at all.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val presenter = NumbersPresenter(firstPages)
        show(presenter)
        assertEquals(emptyList<String>(), presenter.requests)
    }

    @Test
    fun failedPageShowsTheErrorViewOrAPersistentMessage() {
        // When the first page fails, the error view shows.
        assertTrue(show(NumbersPresenter(emptyMap())).multiStateLayout!!.isErrorShown)
        val fragment = show(NumbersPresenter(mapOf("" to page(1..30, "p3"))))
        // The next link points at a missing "p3". A failure after the first page leaves the loaded
        // items and sets a persistent message instead.
        scrollToEnd(fragment)
        assertEquals("no page p3", fragment.persistentMessage)
        assertEquals((1..30).toList(), fragment.itemList)
    }
}
