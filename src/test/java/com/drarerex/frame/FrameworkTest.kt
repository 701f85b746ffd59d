/*
 * Robolectric tests for four framework helpers: the delayed snackbar, a map view driven by its
 * fragment's lifecycle, the view-binding base activity, and dependency prefetching on a background
 * task service. RecordingMapView appends each lifecycle call to a list owned by MapFragment.
 * MapFragment hands that view to MapViewFragmentLifecycleCallback. The test then reads the list to
 * check the order of calls. Prefetched holds two dependencies, and the first one blocks on a latch
 * that the test opens after prefetching starts.
 */
package com.drarerex.frame

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.bugsnag.android.BackgroundTaskService
import com.bugsnag.android.TaskType
import com.bugsnag.android.internal.dag.DependencyModule
import com.drarerex.frame.provider.helper.MapViewOwner
import com.drarerex.frame.provider.helper.SnackbarHelper
import com.drarerex.frame.view.fragment.lifecycle.MapViewFragmentLifecycleCallback
import com.google.android.gms.maps.MapView
import com.torvotra.pingplacepicker.ui.activity.BaseActivity
import com.zalviren.carbon.view.splash.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * None of the overrides calls super, so no real map is built. Each call only appends its name to
 * the shared list, in the order it arrives.
 */
class RecordingMapView(context: Context, val calls: MutableList<String>) : MapView(context) {
    override fun onCreate(savedInstanceState: Bundle?) { calls.add("create") }
    override fun onStart() { calls.add("start") }
    override fun onResume() { calls.add("resume") }
    override fun onPause() { calls.add("pause") }
    override fun onStop() { calls.add("stop") }
    override fun onSaveInstanceState(outState: Bundle) { calls.add("save") }
    override fun onDestroy() { calls.add("destroy") }
}

/**
 * The fragment owns the calls list. Its view writes to that list, so one list records every call
 * the callback forwards.
 */
class MapFragment : Fragment(), MapViewOwner {
    val calls = ArrayList<String>()
    override var mapView: MapView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered in onCreate, before onCreateView exists. The false flag
        // limits it to fragments of this manager, not their children.
        parentFragmentManager.registerFragmentLifecycleCallbacks(MapViewFragmentLifecycleCallback(this), false)
    }

    /**
     * Setting mapView here is what lets the callback reach the view it drives.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecordingMapView(inflater.context, calls).also { mapView = it }
}

/**
 * The binding's root is the TextView built here, so the test can compare it with the content
 * view's child.
 */
class TextBindingActivity : BaseActivity<ViewBinding>({ inflater ->
    val root = TextView(inflater.context)
    ViewBinding { root }
})

class Prefetched : DependencyModule() {
    val gate = CountDownLatch(1)
    val threads: MutableList<String> = Collections.synchronizedList(ArrayList())
    // The value is await's result: true if the gate opened within 5 seconds, false on timeout.
    val first = future { threads.add(Thread.currentThread().name); gate.await(5, TimeUnit.SECONDS) }
    val second = future { threads.add(Thread.currentThread().name); "second" }
}

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {
    /**
     * A getter, so each use fetches the shadow of the main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Null when no snackbar view is attached to this activity's decor view.
     */
    private fun snackbarText(activity: FragmentActivity): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun snackbarShowsOnTheCurrentActivityAfterItsDelay() {
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The call comes from another thread and is joined before idling. The test still expects
        // the snackbar on the current activity, timed by the main looper's clock.
        Thread { SnackbarHelper.showSnackbarDelayed("Saved", 1000, false) }.apply { start(); join() }
        // At 999 ms nothing shows, and one more millisecond shows it, so the delay is exactly 1000
        // ms.
        looper.idleFor(Duration.ofMillis(999))
        assertEquals(null, snackbarText(activity))
        looper.idleFor(Duration.ofMillis(1))
        assertEquals("Saved", snackbarText(activity))
        // With the false flag the snackbar is gone after 10 seconds. With the true flag (90–92) it
        // still shows.
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(null, snackbarText(activity))

        SnackbarHelper.showSnackbarDelayed("Offline", 0, true)
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals("Offline", snackbarText(activity))
    }

    @Test
    fun finishingActivityShowsNoSnackbar() {
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        SnackbarHelper.showSnackbarDelayed("Saved", 0, false)
        // The activity finishes before the looper runs the zero-delay post, so the snackbar must
        // not appear on it.
        activity.finish()
        looper.idle()
        assertEquals(null, snackbarText(activity))
    }

    @Test
    fun mapViewFollowsItsFragment() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = MapFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        looper.idle()
        // The expected list has no start between the first create and resume, but it does record
        // the later stop/start restart and the save before the final stop.
        controller.pause().stop().start().resume().pause().saveInstanceState(Bundle()).stop().destroy()
        assertEquals(listOf("create", "resume", "pause", "stop", "start", "resume", "pause", "save", "stop", "destroy"), fragment.calls)
    }

    @Test
    fun viewBindingActivityShowsItsBindingUntilDestroyed() {
        val controller = Robolectric.buildActivity(TextBindingActivity::class.java).setup()
        val activity = controller.get()
        // The binding's root must be the first child of android.R.id.content.
        assertSame(activity.getBinding().root, activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        controller.destroy()
        // After destroy, getBinding is expected to throw, so the binding must not be read past
        // onDestroy.
        assertThrows(NullPointerException::class.java) { activity.getBinding() }
    }

    @Test
    fun prefetchMakesEachDependencyOnceOffTheCallingThread() {
        val module = Prefetched()
        val service = BackgroundTaskService()
        module.prefetch(service, TaskType.IO)
        module.gate.countDown()
        // Each task type has a single-thread executor. Waiting on an empty IO task queued after
        // the prefetch means both prefetch tasks have finished.
        service.submitTask(TaskType.IO, Runnable {}).get()
        assertEquals(2, module.threads.size)
        // Each recorded thread differs from the test thread, so prefetching ran off the calling
        // thread.
        module.threads.forEach { assertNotEquals(Thread.currentThread().name, it) }
        assertEquals(true to "second", module.first.value to module.second.value)
        // Still 2 after reading both values, so reading a value does not build it again.
        assertEquals(2, module.threads.size)

        val shutDown = Prefetched()
        shutDown.prefetch(BackgroundTaskService().apply { shutdown() }, TaskType.IO)
        // The shut-down service ran nothing. This is checked before second.value is read, because
        // reading it is expected to yield "second" anyway.
        assertEquals(0, shutDown.threads.size)
        assertEquals("second", shutDown.second.value)
    }
}
