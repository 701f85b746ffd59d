/*
 * Base application that stores itself in a static instance during onCreate and tracks activity
 * lifecycles. Code without its own Context reaches the app, its resources and its current activity
 * through the companion. Subclasses say whether the build is production and supply the Glide
 * request manager.
 */
package com.drarerex.frame.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.RequestManager

abstract class FrameApp : Application() {

    private val activityTracker = ActivityTracker()

    override fun onCreate() {
        super.onCreate()
        // Set before anything else runs, so getInstance works from every lifecycle callback;
        // reading it before onCreate throws UninitializedPropertyAccessException.
        instance = this
        registerActivityLifecycleCallbacks(activityTracker)
    }

    fun getActivityTracker(): ActivityTracker = activityTracker

    abstract fun isProduction(): Boolean

    protected abstract fun getRequestManager(context: Context): RequestManager

    /**
     * Keeps the app activity that was created or resumed last, until it is destroyed.
     */
    class ActivityTracker : ActivityLifecycleCallbacks {
        private var currentActivity: AppCompatActivity? = null

        fun getCurrentActivity(): AppCompatActivity? = currentActivity

        private fun track(activity: Activity) {
            // Activities that are not AppCompatActivity are ignored, so the previous one stays
            // current.
            if (activity is AppCompatActivity) currentActivity = activity
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = track(activity)
        override fun onActivityStarted(activity: Activity) {}
        /**
         * Tracking on resume as well makes a returning activity current again: if A opens B and B
         * finishes, A resumes before B is destroyed, so A stays current.
         */
        override fun onActivityResumed(activity: Activity) = track(activity)
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            // Identity check, so destroying an older activity never clears a newer current one.
            if (currentActivity === activity) currentActivity = null
        }
    }

    companion object {
        private lateinit var instance: FrameApp

        @JvmStatic
        fun getInstance(): FrameApp = instance

        /** The app's Glide request manager, for [com.drarerex.frame.provider.manager.GlideProvider]. */
        fun requestManager(context: Context): RequestManager = instance.getRequestManager(context)
    }
}
