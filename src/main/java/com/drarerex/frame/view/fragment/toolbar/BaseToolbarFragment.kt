/*
 * Fragment base that stacks a code-built Toolbar above the layout that BaseFragment inflates.
 * After the base setup it fills in the subtitle and navigation icon, sends the navigation click to
 * the activity's back handling and routes retry to onRefreshRequested.
 */
package com.drarerex.frame.view.fragment.toolbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout

/**
 * Puts a toolbar above the fragment's layout; its navigation icon goes back, and the error view's
 * retry asks [onRefreshRequested].
 */
abstract class BaseToolbarFragment<V, P> : BaseFragment<V, P>() {
    lateinit var toolbar: Toolbar

    /**
     * Must be available once super.onViewCreated has bound the views, since it is read right
     * after.
     */
    abstract override val multiStateLayout: MultiStateFrameLayout

    abstract val toolbarSubtitle: String

    @get:DrawableRes
    abstract val navigationIcon: Int

    abstract fun onRefreshRequested()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        toolbar = Toolbar(inflater.context)
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            // Inflated against the LinearLayout so its root gets LinearLayout params, then added
            // here, not by the inflater.
            addView(super.onCreateView(inflater, this, savedInstanceState))
        }
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is attached and has reloaded before the toolbar is filled in.
        super.onViewCreated(view, savedInstanceState)
        toolbar.subtitle = toolbarSubtitle
        toolbar.setNavigationIcon(navigationIcon)
        // Nothing happens when the fragment is detached.
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // Replaces any earlier retry handler, so retry skips BaseFragment.onReload.
        multiStateLayout.onRetry = { onRefreshRequested() }
    }
}
