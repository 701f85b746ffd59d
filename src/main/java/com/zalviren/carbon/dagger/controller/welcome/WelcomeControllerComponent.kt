/*
 * Welcome-flow component that injects UserInfoFragment. It depends on AppComponent, so the account
 * server comes from the app graph, and the module makes a new presenter on each injection.
 */
package com.zalviren.carbon.dagger.controller.welcome

import com.zalviren.carbon.api.AccountServer
import com.zalviren.carbon.dagger.app.AppComponent
import com.zalviren.carbon.view.welcome.info.UserInfoFragment
import com.zalviren.carbon.view.welcome.info.UserInfoFragmentPresenter
import dagger.Component
import dagger.Module
import dagger.Provides

@Component(dependencies = [AppComponent::class], modules = [WelcomeControllerModule::class])
interface WelcomeControllerComponent {
    fun inject(fragment: UserInfoFragment)
}

@Module
class WelcomeControllerModule {
    @Provides
    fun userInfoFragmentPresenter(accountServer: AccountServer) = UserInfoFragmentPresenter(accountServer)
}
