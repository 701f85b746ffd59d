/*
 * Dagger graph for the whole app: it exposes the URI opener, built through its injected
 * constructor with the module's Context, and the account server.
 */
package com.zalviren.carbon.dagger.app

import android.content.Context
import com.drarerex.frame.provider.manager.OpenUriProvider
import com.zalviren.carbon.api.AccountServer
import dagger.Component
import dagger.Module
import dagger.Provides

@Component(modules = [AppModule::class])
interface AppComponent {
    fun openUriProvider(): OpenUriProvider

    fun accountServer(): AccountServer
}

/** One [AccountServer] for the running app. */
@Module
class AppModule(private val context: Context) {
    /**
     * Every request gets this one instance, although the provider is not scoped.
     */
    private val server = AccountServer()

    @Provides
    fun context(): Context = context

    @Provides
    fun accountServer(): AccountServer = server
}
