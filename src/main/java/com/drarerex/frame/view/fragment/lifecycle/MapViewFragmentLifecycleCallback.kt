/*
 * Forwards fragment lifecycle events to the MapView of fragments that implement MapViewOwner,
 * because a MapView has to have its lifecycle methods called by its host. Pause, resume,
 * save-state, start, stop and view-created events are forwarded for any MapViewOwner fragment the
 * manager reports, not only the one this callback holds. Destroy handling reacts only to that held
 * fragment.
 */
package com.drarerex.frame.view.fragment.lifecycle

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.drarerex.frame.provider.helper.MapViewOwner

class MapViewFragmentLifecycleCallback(private val registeringFragment: Fragment) :
    FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        if (f is MapViewOwner && f == registeringFragment) {
            fm.unregisterFragmentLifecycleCallbacks(this)
            f.mapView?.onDestroy()
        }
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        if (f is MapViewOwner) {
            f.mapView?.onPause()
        }
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        if (f is MapViewOwner) {
            f.mapView?.onResume()
        }
    }

    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        if (f is MapViewOwner) {
            f.mapView?.onSaveInstanceState(outState)
        }
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        if (f is MapViewOwner) {
            // onStart is skipped while the MapView has not been laid out yet.
            f.mapView?.apply { if (isLaidOut) onStart() }
        }
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        if (f is MapViewOwner) {
            f.mapView?.onStop()
        }
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        if (f is MapViewOwner) {
            f.mapView?.onCreate(savedInstanceState)
        }
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        super.onFragmentViewDestroyed(fm, f)
        // Whichever of view-destroyed or destroyed arrives first unregisters this callback and
        // destroys the map. Once unregistered, the later event no longer reaches it, so onDestroy
        // is called only once per registration.
        if (f is MapViewOwner && f == registeringFragment) {
            fm.unregisterFragmentLifecycleCallbacks(this)
            f.mapView?.onDestroy()
        }
    }

}
