/*
 * Fragment base with a fixed order: onCreate injects dependencies, then creates the presenter;
 * onViewCreated binds views, then attaches the fragment, and attaching makes the presenter reload.
 * onDestroyView detaches the presenter before unbinding. As BaseFragmentView it routes messages to
 * a dialog, persistent messages to the activity's snackbar, and loading and error states to an
 * optional MultiStateFrameLayout.
 */
package com.drarerex.frame.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.drarerex.frame.provider.helper.DialogProvider
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.helper.MultiStateFrameLayout

/**
 * Inflates [layoutResId], binds its views and attaches [getFragment] to the presenter that
 * [createPresenter] gives after [injectDependencies].
 */
abstract class BaseFragment<V, P> : Fragment(), BaseFragmentView {
    private var presenterInstance: P? = null
    private var unbinder: Unbinder? = null
    /**
     * Throws NullPointerException if read before onCreate has created the presenter.
     */
    val presenter: P
        get() = presenterInstance!!
    /**
     * Built with the fragment itself, so its dialogs only work while the fragment is attached.
     */
    val dialogProvider = DialogProvider(this)

    abstract val layoutResId: Int

    open val multiStateLayout: MultiStateFrameLayout?
        get() = null

    abstract fun getFragment(): V

    protected open fun injectDependencies() {}

    protected abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectDependencies()
        // Injection runs first so createPresenter can use injected fields.
        presenterInstance = createPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutResId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding comes before attaching, because attaching reloads and the presenter may then
        // update bound views.
        unbinder = ButterKnife.bind(this, view)
        // Skipped when the presenter is not a BaseFragmentPresenter.
        basePresenter()?.attachView(getFragment())
    }

    override fun onDestroyView() {
        // Detaching first disposes pending work, so no callback reaches views that are being
        // unbound.
        basePresenter()?.detachView()
        unbinder?.unbind()
        super.onDestroyView()
    }

    fun getSafeContext(): Context = requireContext()

    override fun clearLoadingState() {
        multiStateLayout?.showContent()
    }

    /**
     * Asks the presenter to load again; onReload is the retry hook that subclasses extend.
     */
    fun reload() {
        basePresenter()?.reload()
    }

    open fun onReload() {
        clearLoadingState()
    }

    /**
     * A null message is shown as an empty string.
     */
    override fun showMessage(message: String?) = dialogProvider.showMessage(message.orEmpty())

    override fun showPersistentMessage(message: String?) {
        (activity as? BaseActivity)?.showPersistentMessage(message.orEmpty())
    }

    override fun showErrorView() {
        multiStateLayout?.showError()
    }

    @Suppress("UNCHECKED_CAST")
    private fun basePresenter() = presenterInstance as? BaseFragmentPresenter<V>

    abstract class CoreBuilder<B, F : Fragment> {
        abstract val fragmentClass: Class<F>

        // Needs a no-argument constructor, which fragments need anyway for restoration.
        open fun createFragment(): F = fragmentClass.getDeclaredConstructor().newInstance()
    }
}
