// Stand-in for the account server, which can't be had here: keeps the registered account (profile
// and sign-in provider) for the running app and answers from it.
package com.zalviren.carbon.api

import com.zalviren.carbon.model.entity.Profile
import com.zalviren.carbon.model.entity.ProviderInfo

class AccountServer {
    class Account(val providerInfo: ProviderInfo, val profile: Profile)

    @Volatile
    var account: Account? = null
        private set

    @Synchronized
    fun register(profile: Profile, providerInfo: ProviderInfo): Account = Account(providerInfo, profile).also { account = it }

    @Synchronized
    fun updateProfile(profile: Profile): Account {
        val registered = account ?: throw IllegalStateException("No account is registered")
        return Account(registered.providerInfo, profile).also { account = it }
    }
}
